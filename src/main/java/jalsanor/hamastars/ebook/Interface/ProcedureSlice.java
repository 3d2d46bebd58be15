package jalsanor.hamastars.ebook.Interface;

public interface ProcedureSlice{
	public void normalLayout();
	public void examLayout();
	public void examAndPlayLayout();
}
