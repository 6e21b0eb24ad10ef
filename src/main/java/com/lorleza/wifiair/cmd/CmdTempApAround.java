/*
 * Holds the JSON shapes of the nearby hotspots command. Params wraps an Input with the longitude
 * and latitude to search around. Results carries a status, its description and an Output holding
 * the list of Aplist hotspots. NearbyApsCallback turns the answer into Results, ApListLoader takes
 * the list from the Output, and DrawMarkersTask and MarkerClickListener read each Aplist by its
 * index.
 */
package com.lorleza.wifiair.cmd;

import java.util.List;

/**
 * Request and reply of the nearby hotspots command.
 */
public final class CmdTempApAround {

    public static class Params {
        private String controller;
        private String action;
        private int versioncode;
        private Input input;

        public void setController(String controller) {
            this.controller = controller;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setVersioncode(int versioncode) {
            this.versioncode = versioncode;
        }

        public void setInput(Input input) {
            this.input = input;
        }
    }

    public static class Input {
        /**
         * Stored as doubles, wider than the floats that LocationEventDispatcher passes.
         */
        private double lng;
        private double lat;

        public void setLng(double lng) {
            this.lng = lng;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }
    }

    /**
     * status 100 means the output holds the hotspots; any other status comes with a description.
     */
    public static class Results {
        private int status;
        private String statusdesc;
        private Output output;

        public int getStatus() {
            return this.status;
        }

        public String getStatusdesc() {
            return this.statusdesc;
        }

        public Output getOutput() {
            return this.output;
        }
    }

    public static class Output {
        /**
         * ApListLoader stores this as is, null included. MarkerClickListener checks for null
         * before indexing.
         */
        private List<Aplist> aplist;

        public List<Aplist> getAplist() {
            return this.aplist;
        }
    }

    /**
     * One hotspot: where it is and what the marker info shows.
     */
    public static class Aplist {
        /**
         * name, ssid and address make up the three lines of the marker toast. lng and lat place
         * the marker.
         */
        private String name;
        private String ssid;
        private String address;
        private double lng;
        private double lat;

        public String getName() {
            return this.name;
        }

        public String getSsid() {
            return this.ssid;
        }

        public String getAddress() {
            return this.address;
        }

        public double getLng() {
            return this.lng;
        }

        public double getLat() {
            return this.lat;
        }
    }
}
