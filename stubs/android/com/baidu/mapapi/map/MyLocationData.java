// Plain stand-in for the Baidu map SDK's MyLocationData (a renderer, not rebuilt): where to draw the location dot
// and its accuracy circle; the dot shows no heading.
package com.baidu.mapapi.map;

public class MyLocationData {
    final double latitude, longitude;
    final float accuracy;

    MyLocationData(double latitude, double longitude, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public static class Builder {
        private double latitude, longitude;
        private float accuracy;

        public Builder accuracy(float accuracy) { this.accuracy = accuracy; return this; }

        public Builder direction(float direction) { return this; }

        public Builder latitude(double latitude) { this.latitude = latitude; return this; }

        public Builder longitude(double longitude) { this.longitude = longitude; return this; }

        public MyLocationData build() { return new MyLocationData(latitude, longitude, accuracy); }
    }
}
