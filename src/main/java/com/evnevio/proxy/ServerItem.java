/*
 * Holder for one proxy list row. The adapter reads its address, country code, country name and
 * image URL, and the list screen reads its connect URL.
 */
package com.evnevio.proxy;

public class ServerItem
{
    /**
     * Package-private so ServerAdapter reads it directly. The adapter calls length() and
     * toLowerCase() on it, so it must not be null.
     */
    String address;
    String countryCode;
    String countryName;
    String imageUrl;
    String url;

    public String getCountryCode()
    {
        return countryCode;
    }

    public String getCountryName()
    {
        return countryName;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setId(long id)
    {

    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getUrl()
    {
        return url;
    }

    public void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setPort(int port)
    {

    }

    public void setFlagName(String flagName)
    {

    }

    public void setCountryName(String countryName)
    {
        this.countryName = countryName;
    }

    public void setPing(int ping)
    {

    }

    public void setIconUrl(String url)
    {

    }

    public void setSecret(String secret)
    {

    }
}
