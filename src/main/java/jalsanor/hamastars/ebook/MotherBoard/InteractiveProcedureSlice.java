/*
 * Checks answers typed into input boxes on a procedure slice and switches the slice between
 * normal, exam and replay layouts. verifyOperation finds the box by identifier and matches the
 * answer against that box's semicolon-separated correct answers. It stores the answer in
 * userAnswer and the input-answer state. Outside exam mode it then calls correct() or error(); in
 * exam mode it marks the box and scores through GroupExamHandle. Later, examAndPlayLayout writes
 * the stored userAnswer back into the boxes.
 */
package jalsanor.hamastars.ebook.MotherBoard;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import jalsanor.hamastars.ebook.GroupQuestion.GroupExamData;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveInputRectangleObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class InteractiveProcedureSlice extends GeneralProcedureSlice{

	
	public InteractiveProcedureSlice(Context context,int pageNumber) {
		super(context,pageNumber);
	}
	
    /**
     * Essay answers are not graded: the text is only kept in the answer field, and the result is
     * always true.
     */
    public boolean verifyEssayQuestionOperation(String identifier,String answer)
    {
        hideHint();
        this.answer = answer;                
	    return true;//always true
    }
    

    /**
     * Only the first object whose identifier matches is checked, and it is cast to
     * InteractiveInputRectangleObject, so the identifier must belong to an input box. correct can
     * only become true inside that match, so later lines touch targetObject only when a match was
     * found.
     */
    public boolean verifyOperation(String identifier,String ans)
    {
        hideHint();
        boolean correct = false;
        
        InteractionObject targetObject = null;
        if(interactionObjectList != null)
        {
            for(int i =0;i<interactionObjectList.size();i++)
            {
                targetObject = interactionObjectList.get(i);
                if(targetObject.getIdentifier().equals(identifier))
                {
                	setKeyName(targetObject.getName());
                	// trim() strips only the outer ends of the whole string. Example: " cat;Cat "
                	// gives ["cat", "Cat"], but "cat; dog" gives the entry " dog", and that entry
                	// never equals "dog".
                	String[] tempAnswer = ((InteractiveInputRectangleObject)targetObject).correctAnswer.trim().split(";");
                	List<String> tempAnswerList = Arrays.asList(tempAnswer);
                	for(String answer :  tempAnswerList)
                	{
                		// Only the exact value "1" makes the comparison case-sensitive. With any
                		// other value, "CAT" lowercases to "cat" and matches the entry "cat".
                		if(((InteractiveInputRectangleObject)targetObject).caseSensitive.equals("1"))
                		{
                			if(answer.equals(ans))
                			{
                				correct = true;
                				break;
                			}
                		}
                		else
                		{
                			if(answer.toLowerCase().equals(ans.toLowerCase()))
                			{
                				correct = true;
                				break;
                			}                			
                		}
                	}
                	break;
                }
            }
        }
        // Stored whether right or wrong, so examAndPlayLayout can show it again later; correct() and error() record it as
        // the InputAns, under the box's name as the KeyName.
        userAnswer = ans;
        setInputAns(ans);
        // The group binding is looked up for every answer, but its result is used only in exam
        // mode below.
        GroupExamData groupExamData = GroupExamHandle.bindGroupList(Main.controller.CurrentSlice,interactionObjectGroupList,identifier);
        if(!GroupExamHandle.getIsExam())
        {
	        if(correct)
	        {
	            // correct() fires only the first time a box turns correct; a later correct answer
	            // to the same box adds nothing. A wrong answer calls error() every time.
	            if(targetObject.getCorrect()==false)
	            {
	                targetObject.setCorrect(true);	
	                correct(identifier,3);
	            }
	        }
	        else
	        {
	        	error(identifier, null);
	        }
        }
        else
        {
        	// When no group data is bound, the box is still marked correct, but no score is
        	// calculated.
        	if(groupExamData !=null)
        	{
        		if(correct)
        			targetObject.setCorrect(true);
        		GroupExamHandle.calculateInputScore(groupExamData,correct);
        	}
        	else
        	{
        		if(correct)
        			targetObject.setCorrect(true);
        	}
        }     
        return correct;
    }
	
	public void enableInteraction(){
		DebugMessage.functionLog(DEV, "enableInteraction");
		if(interactionObjectList != null)
		{
			for(int i =0;i<interactionObjectList.size();i++){
				interactionObjectList.get(i).enableInteraction();
			}
		}
	}
	
	public void disableInteraction(){
		DebugMessage.functionLog(DEV, "disableInteraction");
		if(interactionObjectList != null)
		{
			for(int i =0;i<interactionObjectList.size();i++){
				interactionObjectList.get(i).disableInteraction();
			}
		}
	}

	/**
	 * Normal mode shows the colours and the hint; exam mode hides both.
	 */
	public void normalLayout(){
		showColor();
		showHint(null);
	}
	
	public void examLayout(){
		hideColor();
		hideHint();
	}
	
	/**
	 * The same string is written into every input box on the slice, not only into the box that was
	 * answered. The motherboard is then redrawn once.
	 */
	void showUserAnswer(String ans) {
		if(interactionObjectList != null)
		{
			for(int i =0;i<interactionObjectList.size();i++){
				if(interactionObjectList.get(i) instanceof InteractiveInputRectangleObject)
					((InteractiveInputRectangleObject)interactionObjectList.get(i)).showUserAnswer(ans);
			}
			motherboard.invalidate();
		}
	}
	
	public void examAndPlayLayout(){
		hideColor();
		hideHint();
		showUserAnswer(userAnswer);
	}



	
}
