package app.recharge;

/**
 * A dashboard service tile: title, service type id, category id and logo name.
 */
public class ServiceItem {
    private String title;
    private Integer id;
    private Integer catId;
    private String image;

    public ServiceItem(String title, Integer id, Integer catId, String image) {
        this.title = title;
        this.id = id;
        this.catId = catId;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Unboxes the stored Integer, so a tile built with a null id throws here.
     */
    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }
}
