package com.zenvoto.utils;

import android.text.Editable;
import android.text.Html;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

/**
 * Renders ul items as bullets and ol items as numbered lines.
 */
public class ListTagHandler implements Html.TagHandler {

	private int orderedIndex = 0;
	private List tagStack = new ArrayList();
	// The counts of the lists that are still open, taken up again when a nested list ends
	private List<Integer> indexStack = new ArrayList<Integer>();

	public ListTagHandler() {}

	private void appendListItem(Editable output) {

		if(tagStack.get(tagStack.size() - 1).equals("ul")) {
			output.append("\n");
			String[] split = output.toString().split("\n");

			int lastIndex = split.length - 1;
			// Start of the last line: for "a\nbc\n", split gives "bc" as the last part, so start =
			// 5 - 2 - 1 = 2, just after the first newline.
			int start = output.length() - split[lastIndex].length() - 1;
			// Width scales with stack depth: 15 per open list, 30 when nested twice.
			output.setSpan(new BulletSpan(15 * tagStack.size()), start, output.length(), 0);
		} else if(tagStack.get(tagStack.size() - 1).equals("ol")) {
			orderedIndex++;
			output.append("\n");
			String[] split = output.toString().split("\n");

			int lastIndex = split.length - 1;
			int start = output.length() - split[lastIndex].length() - 1;
			output.insert(start, orderedIndex + ". ");
			output.setSpan(new LeadingMarginSpan.Standard(15 * tagStack.size()), start, output.length(), 0);
		}
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		// List containers are tracked on a stack; a list numbers from 1, and its end takes up the
		// outer list's numbering again
		if(tag.equals("ul") || tag.equals("ol") || tag.equals("dd")) {
			if(opening) {
				tagStack.add(tag);
				indexStack.add(orderedIndex);
				orderedIndex = 0;
			} else {
				tagStack.remove(tag);
				orderedIndex = indexStack.isEmpty() ? 0 : indexStack.remove(indexStack.size() - 1);
			}
		} else if(tag.equals("li")) {
			if(!opening) {
				appendListItem(output);
			}
		}
	}

}
