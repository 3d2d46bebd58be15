package jalsanor.hamastars.ebook.B2B.QnA;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

/**
 * The Q&A list's scroll view: reaching the bottom loads the next page of posts, unless a load is
 * still marked as running.
 */
public class CustomScrollView extends ScrollView {

    private QnA qna;

    public CustomScrollView(Context context, QnA qna) {
        super(context);
        this.qna = qna;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View content = getChildAt(0);
        if (content != null && t > oldt && content.getBottom() <= t + getHeight() && !qna.isLoading)
            qna.loadPosts(true);
    }
}
