/*
 * Checks that tapping a shop's floor plan opens ImagePreviewActivity with the plan's path and that
 * the preview actually decodes the image.
 */
package hk.com.cyroren.link.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.cyroren.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Test;

import hk.com.cyroren.link.AppTest;
import standin.host.Host;
import standin.server.StandInServer;

public class ImagePreviewActivityTest extends AppTest {

    @Test
    public void theShopsFloorPlanOpensInThePreview() {
        // The server data is changed before the app starts, so the shop page already gets this
        // floor plan on its first load.
        StandInServer.data().getAsJsonArray("shops").get(6).getAsJsonObject().getAsJsonObject("shopEx")
                .addProperty("floorPlan", "mall.png");
        startToMain();
        Host.start(new Intent(Host.top(), ShopActivity.class).putExtra(ShopActivity.SHOP_ID, 7));
        // The tap waits until the floor plan section is shown.
        Host.runUntil(() -> Host.top().findViewById(R.id.floor_plan_layout).isShown(), WAIT);
        Host.top().findViewById(R.id.floor_plan_imageview).performClick();

        ImagePreviewActivity preview = Host.runUntilShowing(ImagePreviewActivity.class, WAIT);
        assertEquals("mall.png", preview.getIntent().getStringExtra(ImagePreviewActivity.IMAGE_PATH));
        final SubsamplingScaleImageView image = (SubsamplingScaleImageView) preview.findViewById(R.id.image_preview_view);
        // hasImage becomes true only once the image is decoded; getSWidth then gives the source
        // image's own width, not the view's.
        Host.runUntil(image::hasImage, WAIT);
        assertEquals(8, image.getSWidth());
    }
}
