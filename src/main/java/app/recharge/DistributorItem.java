/*
 * Value holder for one distributor: a name, a mobile number and four address parts, all strings
 * set by the constructor and returned unchanged by getters.
 */
package app.recharge;

/**
 * A distributor found by city: name, mobile and address parts.
 */
public class DistributorItem {
    private String name;
    private String mobile;
    private String area;
    /**
     * The address is split into four separate fields, from area up to country; joining them for
     * display is left to whoever reads them.
     */
    private String thana;
    private String district;
    private String country;

    public DistributorItem(String name, String mobile, String area, String thana, String district, String country) {
        this.name = name;
        this.mobile = mobile;
        this.area = area;
        this.thana = thana;
        this.district = district;
        this.country = country;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getArea() {
        return area;
    }

    public String getThana() {
        return thana;
    }

    public String getDistrict() {
        return district;
    }

    public String getCountry() {
        return country;
    }
}
