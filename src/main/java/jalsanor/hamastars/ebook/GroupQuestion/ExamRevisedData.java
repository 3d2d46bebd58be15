package jalsanor.hamastars.ebook.GroupQuestion;

/** A wrongly answered question for the revision list: its page and its group's name (or the page's description). */
public class ExamRevisedData {
	public int page;
	public String groupName;

	public ExamRevisedData(int page, String groupName) {
		this.page = page;
		this.groupName = groupName;
	}
}
