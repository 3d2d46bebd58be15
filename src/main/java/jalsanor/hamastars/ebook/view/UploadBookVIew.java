/*
 * Category picker row for a book upload form: a label beside a spinner whose items come from a web
 * service. The constructor installs a one-item placeholder adapter at once. Meanwhile,
 * createArrayAdapter's background thread fetches the user's categories and reports back through
 * pdHandler, which shows and hides a progress dialog and swaps in the loaded adapter. Selecting an
 * item stores the matching category ID in cate. isHaveCate tells callers whether the reply
 * contained no empty or Error entries.
 */
package jalsanor.hamastars.ebook.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.WebService;

public class UploadBookVIew extends LinearLayout
{
    final String DEV="UploadBookVIew";
    public Spinner spinner;
    final float textSize=24;
    /**
     * Filled by the loader thread in reply order; spinner position n maps to element n.
     */
    public  ArrayList<CategoryStruct> CategoryStructList = new ArrayList<CategoryStruct>();
    public EditText e1,e2;
    /**
     * ID of the selected category; null until the spinner reports a selection that has a matching
     * entry.
     */
    public String cate;
    ProgressDialog pd;
    Context context;
    /**
     * Cleared by the loader when any part of the reply is empty or contains Error.
     */
    public Boolean isHaveCate=true;
    public UploadBookVIew(Context context)
    {
        super(context);
        this.context=context;
        this.setOrientation(LinearLayout.VERTICAL);
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setTitle("取得分類中");
        pd.setCancelable(false);
        LinearLayout categoryRow=new LinearLayout(context);
        categoryRow.setOrientation(LinearLayout.HORIZONTAL);
        TextView categoryLabel=new TextView(context);
        LayoutParams categoryLabelParams=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        categoryLabelParams.weight=(float) 1.0;
        categoryLabel.setGravity(Gravity.CENTER);
        categoryLabel.setTextSize(textSize);
        categoryLabel.setText("分類：");
        LayoutParams spinnerParams=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        spinnerParams.weight=(float) 0.5;
        spinner = new Spinner(context);
        ArrayAdapter<String> adapter=createArrayAdapter();
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,int position, long id)
            {
                // The size check covers the placeholder adapter: its single item has no
                // CategoryStruct before loading finishes, so cate stays unset.
                if(CategoryStructList!=null && CategoryStructList.size()>position)
                {
                    cate=CategoryStructList.get(position).ID;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView)
            {
                
            }
            
        });
        categoryRow.addView(categoryLabel,categoryLabelParams);
        categoryRow.addView(spinner,spinnerParams);
        
        this.addView(categoryRow);
    }
    /**
     * Starts the fetch thread and returns at once with a one-item placeholder adapter; message 3
     * later replaces it on the spinner.
     */
    private ArrayAdapter<String> createArrayAdapter()
    {
        new Thread()
        {
            public void run()
            {
                String functionName="createArrayAdapter.Thread";
                try{
                    // Message 2 shows the progress dialog. The thread never touches the dialog or
                    // spinner directly; all such updates go through pdHandler.
                    pdHandler.sendEmptyMessage(2);
                    WebService webService;
                    webService = new WebService(Config.HOST_URL+"webservice/MenuService.asmx", "GetMenu");
                    // The reply is read as comma-separated id:name pairs: "3:Math,7:Art" gives
                    // entries with IDs 3 and 7, named Math and Art.
                    String str=webService.getWebServiceReportString("UserID", GlobalSetting.Account);
                    DebugMessage.informationLog(DEV, functionName, "str="+str);
                    String[] category= str.split(",");
                    isHaveCate=true;
                    for(int i=0;i<category.length;i++)
                    {
                        CategoryStruct ca=new CategoryStruct();
                        // An empty or Error part becomes an entry with ID "0" and clears
                        // isHaveCate. An empty reply splits into one empty string, so the list
                        // holds just that entry.
                        if(category[i].equals("") || category[i].indexOf("Error")!=-1)
                        {
                            isHaveCate=false;
                            ca.ID="0";
                            ca.Name="無取得相關分類";
                            CategoryStructList.add(ca);
                        }
                        else
                        {
                            // A part without a colon throws here, and the catch block takes over.
                            ca.ID=category[i].split(":")[0];
                            ca.Name=category[i].split(":")[1];
                            CategoryStructList.add(ca);
                        }
                        
                    }
                    String[] array=new String[CategoryStructList.size()];
                    for(int i=0;i<array.length;i++)
                    {
                        array[i]=CategoryStructList.get(i).Name;
                    }
                    ArrayAdapter<String> adapter=new ArrayAdapter<String>(context,R.layout.myspinner, array);
                    Message msg =new Message();
                    msg.what=3;
                    msg.obj=adapter;
                    // The hide message is queued before the adapter message on the same handler,
                    // so they are handled in that order.
                    pdHandler.sendEmptyMessage(1);
                    pdHandler.sendMessage(msg);
                }catch (Exception e) {
                    // After any failure the spinner gets an empty adapter, so it offers no items.
                    ArrayAdapter<String> adapter=new ArrayAdapter<String>(context,R.layout.myspinner, new String[0]);
                    Message msg =new Message();
                    msg.what=3;
                    msg.obj=adapter;
                    pdHandler.sendEmptyMessage(1);
                    pdHandler.sendMessage(msg);
                }

            }
        }.start();
        String array[] = new String[1];
        array[0]="資訊科技";
        return new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item, array);
    }


    /**
     * Handler bound to the thread that built the view, so dialog and spinner changes run there.
     * Message 1 hides the dialog, 2 shows it, and 3 installs the adapter carried in msg.obj.
     */
    Handler pdHandler=new Handler()
    {
        
        @Override
        public void handleMessage(Message msg) {
            String functionName="pdHandler";
            switch (msg.what) {
            
            case 1:
                DebugMessage.informationLog(DEV, functionName, "pd_hide");
                try{
                    pd.hide();
                }catch (Exception e) {
                }
                break;
            case 2:
                DebugMessage.informationLog(DEV, functionName, "pd_show");
                try{
                    pd.show();
                }catch (Exception e) {
                }
                break;
            case 3:
                try{
                    ArrayAdapter<String> adapter=(ArrayAdapter<String>) msg.obj;
                    spinner.setAdapter(adapter);
                }catch (Exception e) {
                }
                break;
            default:
                break;
            }
        }
        
    };
    /**
     * One category: Name is shown in the spinner and ID goes into cate when it is selected.
     */
    class CategoryStruct
    {
        public String ID;
        public String Name;
    }
    
}
