/*
 * A TableRow for one time slot of a weekly grid. The constructor inflates the row layout into
 * itself and caches a title view plus seven per-day cells. setCourses then writes each day's
 * Course summary into its cell.
 */
package shawn.xiafei.iwust.jwc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableRow;
import android.widget.TextView;

import shawn.xiafei.iwust.R;
import shawn.xiafei.iwust.jwc.model.Course;

public class CourseRow extends TableRow {
    private TextView titleView;
    private TextView[] dayViews = new TextView[7];

    public CourseRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.ikbc, this);
        titleView = findViewById(R.id.tvTitle);
        dayViews[0] = findViewById(R.id.tvWeek0);
        dayViews[1] = findViewById(R.id.tvWeek1);
        dayViews[2] = findViewById(R.id.tvWeek2);
        dayViews[3] = findViewById(R.id.tvWeek3);
        dayViews[4] = findViewById(R.id.tvDate4);
        dayViews[5] = findViewById(R.id.tvWeek5);
        dayViews[6] = findViewById(R.id.tvWeek6);
    }

    public CourseRow(Context context) {
        this(context, null);
    }

    public void setRowTitle(String title) {
        titleView.setText(title);
    }

    public void setCourses(Course[] courses) {
        // Expects at most seven entries, one per dayViews slot, indexed from 0.
        for (int i = 0; i < courses.length; i++) {
            setDayCourse(i, courses[i]);
        }
    }

    public void setDayCourse(int day, Course course) {
        // A null course skips the cell and leaves whatever text it already shows.
        if (course == null) {
            return;
        }
        dayViews[day].setText(course.getSimpleInfo());
    }
}
