/*
 * Gson maps each field from the JSON key with the same capitalised name; Force defaults to false
 * when it is absent, and the other fields are strings as sent, which nothing here compares or
 * parses.
 */
package com.beltara.jinhuobao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The newest published version; version is null when there is none.
 */
public class VersionResult extends DefaultResult {
	@Expose
	@SerializedName("version")
	public Version version;

	public class Version {
		@Expose
		@SerializedName("Version")
		public String Version;

		@Expose
		@SerializedName("MinOldVersion")
		public String MinOldVersion;

		@Expose
		@SerializedName("Force")
		public boolean Force;

		@Expose
		@SerializedName("Url")
		public String Url;

		@Expose
		@SerializedName("Content")
		public String Content;
	}
}
