/*
 * Holds one timetable entry and fills it from a space-separated text cell. getSimpleInfo renders
 * the name and room for a grid cell.
 */
package shawn.xiafei.iwust.jwc.model;

import shawn.xiafei.core.log.Logger;

@SuppressWarnings("unused")
public class Course {
	public String name;
	public String clazz;
	public String teacher;
	public String week;
	public String time;
	public String room;

	public Course fromText(String htmlText) {
		if (htmlText == null || "".equals(htmlText.trim())) {
			return null;
		}
		// Joining "- " into "-" keeps a range as one token, so the fields after it keep their
		// positions.
		htmlText = htmlText.replace("- ", "-");
		Logger.log("htmlText = [" + htmlText + "]");
		String[] arr = htmlText.split(" ");
		Logger.log("arr.length = " + arr.length);
		// With fewer than five tokens, earlier field values stay, and this object is still
		// returned.
		if (arr.length >= 5) {
			name = arr[0];
			clazz = arr[1];
			teacher = arr[2];

			String temp = arr[3];
			week = temp.substring(0, temp.indexOf("[") - 1);
			time = temp.substring(temp.indexOf("["), temp.indexOf("]") - 1);

			room = arr[4];
		}
		Logger.log("SimpleInfo = " + getSimpleInfo());
		return this;
	}

	public String getSimpleInfo() {
		return name + "\n" + "@" + "\n" + room;
	}
}
