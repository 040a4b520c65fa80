/*
 * Binds a list of Xscj grade records into RecyclerView rows. The constructor gives the base class
 * the row layout, createViewHolder wraps each row view in a ViewHolder that looks up five
 * TextViews, and onBindViewHolder fills them from the record at that position.
 */
package shawn.xiafei.iwust.jwc.adapter;

import android.view.View;
import android.widget.TextView;

import shawn.xiafei.core.adapter.RecyclerAdapter;
import shawn.xiafei.iwust.R;
import shawn.xiafei.iwust.jwc.model.Xscj;

public class GradeAdapter extends RecyclerAdapter<Xscj, GradeAdapter.ViewHolder> {
	@Override
	protected ViewHolder createViewHolder(View view) {
		return newViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		bindGrade(holder, position);
	}

	public GradeAdapter() {
		super(R.layout.ijcj);
	}

	protected ViewHolder newViewHolder(View view) {
		return new ViewHolder(view);
	}

	public void bindGrade(ViewHolder holder, int position) {
		Xscj grade = getItem(position);

		holder.courseName.setText(grade.kcmc);
		holder.semester.setText(grade.xqmc);
		holder.courseCategory.setText(grade.kclb);
		holder.totalScore.setText(grade.zcj);
		// Grade point and credit share one cell, so jd "3.5" and xf "2" show as "3.5 / 2". A null
		// field prints as "null".
		holder.gradePointCredit.setText(grade.jd + " / " + grade.xf);
	}

	/**
	 * Field initialisers run after super(view) returns, so each findView lookup happens once per
	 * holder, not on every bind.
	 */
	static class ViewHolder extends RecyclerHolder {
		TextView courseName = findView(R.id.tvKcmc);              //课程名称
		TextView semester = findView(R.id.tvXqmc);              //学期名称
		TextView courseCategory = findView(R.id.tvKclb);        //课程类别
		TextView totalScore = findView(R.id.tvZcj);             //总成绩
		TextView gradePointCredit = findView(R.id.tvJdXf);      //绩点/学分

		ViewHolder(View view) {
			super(view);
		}
	}
}
