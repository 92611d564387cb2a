package com.selbelio.mHospitality;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Renders the list tags that Html.fromHtml leaves to a TagHandler: <ul> items get a bullet, <ol>
 * items a number, each on its own line.
 */
public class HtmlTagHandler implements Html.TagHandler {

	String parent = "";
	int index = 1;

	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("ul")) {
			parent = "ul";
		} else if (tag.equalsIgnoreCase("ol")) {
			parent = "ol";
			index = 1;
		}
		if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
			// the list starts and ends on a line of its own
			if (output.length() > 0 && output.charAt(output.length() - 1) != '\n')
				output.append("\n");
		} else if (tag.equalsIgnoreCase("li")) {
			if (opening) {
				if (output.length() > 0 && output.charAt(output.length() - 1) != '\n')
					output.append("\n");
				if (parent.equalsIgnoreCase("ol")) {
					output.append(index + ". ");
					index++;
				} else {
					output.append("\u2022 ");
				}
			} else {
				output.append("\n");
			}
		}
	}
}
