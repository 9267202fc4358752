package com.tallanor.helpeach.network.resp;

import java.util.List;

/**
 * The open cities grouped by province, with the version of that list.
 */
public class GetOpenCityResp extends BaseResp {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Null or empty when the stored version is current.
         */
        private List<ProvinceInfo> all;
        private String city_version;

        public List<ProvinceInfo> getAll() {
            return all;
        }

        public String getCity_version() {
            return city_version;
        }
    }

    public static class ProvinceInfo {
        /**
         * City does not copy this name, so a stored City's provinceName has to be set separately.
         */
        private String name;
        /**
         * Iterated without a null check, so the server sends [] rather than leaving it out.
         */
        private List<CityInfo> cities;

        public String getName() {
            return name;
        }

        public List<CityInfo> getCities() {
            return cities;
        }
    }

    /**
     * One city as database.model.City copies it: code, name and the open and hot flags.
     */
    public static class CityInfo {
        private String city_code;
        private String name;
        /**
         * A missing key parses as false, so a city without is_open counts as closed.
         */
        private boolean is_open;
        private boolean is_hot;

        public String getCity_code() {
            return city_code;
        }

        public String getName() {
            return name;
        }

        public boolean is_open() {
            return is_open;
        }

        public boolean is_hot() {
            return is_hot;
        }
    }
}
