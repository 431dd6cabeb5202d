package com.zalvevo.park.api.http.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * It maps the status and routes of a directions reply; each route carries an encoded overview
 * polyline string.
 */
public class DirectionsResponse {
	private String status;

	public static class Route {
		@SerializedName("overview_polyline")
		public OverviewPolyLine overviewPolyLine;
	}

	public static class OverviewPolyLine {
		@SerializedName("points")
		public String points;
	}

	public List<Route> routes;
}
