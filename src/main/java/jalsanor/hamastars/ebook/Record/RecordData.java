/*
 * Holds one recorded answer step as public string fields, with defaults ("N" answer, "NoRecord"
 * input, "0" time) so an empty record is never null in those fields. The first constructor fills
 * the step and answer fields, the second also fills the from, to, connector and description
 * fields, and setRecordScale stores placement values separately.
 */
package jalsanor.hamastars.ebook.Record;

public class RecordData {
	public String Answer = "N";
	public String StepID = "";
	public String StepName = "";
	public String KeyName = "";
	public String InputAns = "NoRecord";
	public String StepTime = "0";
	public String LoginID = "";
	public String RecordTime = "";
	
	/**
	 * FromIdentifier, ToIdentifier, ConnectorIdentifier and Description are filled only by the
	 * longer constructor; Identifier and Direction keep their empty defaults unless assigned
	 * directly.
	 */
	public String Identifier = "";
	public String FromIdentifier = "";
	public String ToIdentifier = "";
	public String ConnectorIdentifier = "";
	public String Description ="";
	public String Direction = "";
	
	/**
	 * All four scale values start at 0 and change only through setRecordScale.
	 */
	public double scaleW = 0;
	public double scaleH;
	public double scaleX;
	public double scaleY;
	
	public String FormatterType;
	public int HasActionItem;
	public int totalOperationCount;
	
	
	public RecordData() {
	}
	
	/**
	 * Both constructors set HasActionItem to 0.
	 */
	public RecordData (String StepID , String StepName , String KeyName , String InputAns , String Answer , String StepTime , String LoginID , String RecordTime, int totalOperationCount)
	{
		this.StepID = StepID;
		this.StepName = StepName;
		this.KeyName = KeyName;
		this.InputAns = InputAns;
		this.Answer = Answer;
		this.StepTime = StepTime;
		this.LoginID = LoginID;
		this.RecordTime = RecordTime;
		HasActionItem = 0;
	}
	
	public RecordData (String StepID , String StepName , String KeyName , String InputAns , String Answer , String StepTime , String LoginID , String RecordTime, int totalOperationCount, String FromIdentifier , String ToIdentifier , String ConnectorIdentifier , String Description)
	{
		this.StepID = StepID;
		this.StepName = StepName;
		this.KeyName = KeyName;
		this.InputAns = InputAns;
		this.Answer = Answer;
		this.StepTime = StepTime;
		this.LoginID = LoginID;
		this.RecordTime = RecordTime;
		this.FromIdentifier = FromIdentifier;
		this.ToIdentifier = ToIdentifier;
		this.ConnectorIdentifier = ConnectorIdentifier;
		this.Description = Description;
		HasActionItem = 0;
	}
	
	/**
	 * Arguments come in X, Y, W, H order, not the order the fields are declared in.
	 */
	public void setRecordScale(double scaleX, double scaleY, double scaleW, double scaleH)
	{
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.scaleW = scaleW;
		this.scaleH = scaleH;
	}
}
