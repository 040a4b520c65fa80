/*
 * A TableRow whose constructors only inflate a fixed layout into itself, with no state or setters.
 */
package shawn.xiafei.iwust.jwc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableRow;

import shawn.xiafei.iwust.R;

public class CourseTitle extends TableRow {
    public CourseTitle(Context context) {
        this(context, null);
    }

    public CourseTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.ikbt, this);
    }
}
