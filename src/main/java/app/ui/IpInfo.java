/*
 * A plain holder filled by its constructor. The address and country are stored twice, under both
 * pairs of names, while asNumber starts null.
 */
package app.ui;

/**
 * The public address and country that IpLookupTask finds, and the AS number when the ASN lookup
 * answers. The session report reads the address and country as ipAddress and countryName.
 */
public class IpInfo {
    public String ip;
    public String country;
    public String asNumber;
    public String ipAddress;
    public String countryName;

    public IpInfo(String ip, String country) {
        this.ip = ip;
        this.country = country;
        // The copies are made once, so later writes to ip or country do not reach ipAddress or
        // countryName.
        this.ipAddress = ip;
        this.countryName = country;
    }

    public String getIp() {
        return ip;
    }
}
