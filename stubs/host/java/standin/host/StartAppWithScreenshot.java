/* The start command's run in Robolectric's native graphics mode, where its library loads (x86_64). */
package standin.host;

import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppWithScreenshot extends StartApp {

    @Override
    protected boolean screenshot() {
        return true;
    }
}
