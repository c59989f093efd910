/*
 * Plain class holding one private string field, img, and a no-argument constructor.
 */
package hk.com.cyroren.link.pojo;

public class PopUpAd {

    public PopUpAd() {
    }

    private String img;

}
