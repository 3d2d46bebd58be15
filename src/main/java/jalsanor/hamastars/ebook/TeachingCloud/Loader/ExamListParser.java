package jalsanor.hamastars.ebook.TeachingCloud.Loader;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a nested tree of exams: each Exam map holds a "QuestionList" entry, and
 * each question map holds an "AnswerList" entry. The exam, question and answer-list fields act as
 * a cursor, so an element is attached to the list most recently opened above it. Nesting therefore
 * follows the order of start tags, not end tags: an Answer after a Question has closed still joins
 * that question. Each lifecycle callback writes a debug log line.
 */
public class ExamListParser extends DefaultHandler {

    final String DEV = "ExamListParser";
    
    private ArrayList<HashMap<String, Object>> examList;
    private HashMap<String, Object> exam;
    private ArrayList<HashMap<String, Object>> questionList;
    private HashMap<String, Object> question;
    private ArrayList<HashMap<String, Object>> answerList;
    private HashMap<String, Object> answer;

    public ExamListParser() {
        Log.d(DEV, DEV);
    }

    @Override
    public void startDocument() throws SAXException {
        Log.d(DEV, "startDocument");
    }

    @Override
    public void endDocument() throws SAXException {
        Log.d(DEV, "endDocument");
    }

    @Override
    public void startElement(String namespaceURI, String _name, String name, Attributes attrs) throws SAXException {

        if(name.equals("ExamList"))
        {
            examList = new ArrayList<HashMap<String, Object>>();
        }
        else if(name.equals("Exam"))
        {
            exam = attributeToHashMap(attrs);
            questionList = new ArrayList<HashMap<String, Object>>();
            // The empty list is put into the exam map before any questions exist, and the Question
            // branch then fills that same list in place.
            exam.put("QuestionList", questionList);
            examList.add(exam);
        }
        else if(name.equals("Question"))
        {
            question = attributeToHashMap(attrs);
            answerList = new ArrayList<HashMap<String, Object>>();
            // Same pattern one level down: the Answer branch appends to this list after it is
            // stored in the question.
            question.put("AnswerList", answerList);
            questionList.add(question);
        }
        else if(name.equals("Answer"))
        {
            answer = attributeToHashMap(attrs);
            answerList.add(answer);
        }
    }

    @Override
    public void endElement(String namespaceURI, String _name, String name) throws SAXException {

    }

    private HashMap<String, Object> attributeToHashMap(Attributes atts)
    {
        HashMap<String, Object> dic = new HashMap<String, Object>();
        // Keys are qualified attribute names and values are the attribute strings.
        for (short i = 0; i < atts.getLength(); i++)
        {
            dic.put(atts.getQName(i), atts.getValue(i));
        }
        return dic;
    }

    public ArrayList<HashMap<String, Object>> getExamList() {
        return examList;
    }
}
