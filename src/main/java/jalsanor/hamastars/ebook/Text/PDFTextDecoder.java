package jalsanor.hamastars.ebook.Text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;

/**
 * Searches the page text read from textlocation.dat. Each slice holds its characters as a list of
 * maps with "content", "left" and "top"; every occurrence of the search text (case ignored) gives
 * one Result with the slice index and the maps of the characters found.
 */
public class PDFTextDecoder {

	public static class Result {
		public int slice;
		public List<HashMap<String, Object>> scopeDataList = new ArrayList<HashMap<String, Object>>();
	}

	private List<GeneralProcedureSlice> procedureSliceList;
	private String searchText;
	private final List<Result> resultGroup = new ArrayList<Result>();

	public void initial(List<GeneralProcedureSlice> procedureSliceList, String searchText) {
		this.procedureSliceList = procedureSliceList;
		this.searchText = searchText;
	}

	public void clean() {
		resultGroup.clear();
	}

	public void start() {
		if (procedureSliceList == null || searchText == null || searchText.length() == 0) {
			return;
		}
		int length = searchText.length();
		for (int i = 0; i < procedureSliceList.size(); i++) {
			List<HashMap<String, Object>> positions = procedureSliceList.get(i).textPositionDictionaryArray;
			if (positions == null) {
				continue;
			}
			// The page text, and for each of its characters the index of the map it came from.
			StringBuilder text = new StringBuilder();
			List<Integer> owner = new ArrayList<Integer>();
			for (int j = 0; j < positions.size(); j++) {
				Object content = positions.get(j).get("content");
				String c = content == null ? "" : content.toString();
				text.append(c);
				for (int k = 0; k < c.length(); k++) {
					owner.add(j);
				}
			}
			String pageText = text.toString();
			for (int at = 0; at + length <= pageText.length(); at++) {
				if (!pageText.regionMatches(true, at, searchText, 0, length)) {
					continue;
				}
				Result result = new Result();
				result.slice = i;
				int first = owner.get(at);
				int last = owner.get(at + length - 1);
				for (int j = first; j <= last; j++) {
					result.scopeDataList.add(positions.get(j));
				}
				resultGroup.add(result);
				at += length - 1;
			}
		}
	}

	public List<Result> getResultGroup() {
		return resultGroup;
	}
}
