/*
 * Builds a five-row grid. The constructor inflates the layout, caches the five CourseRow children
 * and labels each with a pair of periods. setCourses hands each row its slice of a course matrix.
 */
package shawn.xiafei.iwust.jwc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

import java.util.Locale;

import shawn.xiafei.iwust.R;
import shawn.xiafei.iwust.jwc.model.Course;

public class CourseTable extends TableLayout {
    private CourseRow[] rows = new CourseRow[5];

    public CourseTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.wct, this);
        rows[0] = findViewById(R.id.courseRow0);
        rows[1] = findViewById(R.id.courseRow1);
        rows[2] = findViewById(R.id.courseRow2);
        rows[3] = findViewById(R.id.courseRow3);
        rows[4] = findViewById(R.id.courseRow4);

        for (int i = 0; i < 5; i++) {
            // Row i covers periods 2i+1 and 2i+2, each padded to width two. For example, row 2
            // gets " 5\n 6".
            rows[i].setRowTitle(String.format(Locale.getDefault(), "%2d\n%2d", i * 2 + 1, i * 2 + 2));
        }
    }

    public CourseTable(Context context) {
        this(context, null);
    }

    public void setCourses(Course[][] courses) {
        // Needs the courses array to have at least five rows.
        for (int i = 0; i < 5; i++) {
            rows[i].setCourses(courses[i]);
        }
    }
}
