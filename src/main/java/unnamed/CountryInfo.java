/*
 * Holds an optional country code; null means none was set.
 */
package unnamed;

public class CountryInfo {

    private Integer countryCode;

    public Integer getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(Integer countryCode) {
        this.countryCode = countryCode;
    }

}
