/*
 * A plain serializable record for one course grade row. Every value is kept as a text string, with
 * no parsing or checks.
 */
package shawn.xiafei.iwust.jwc.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class Xscj implements Serializable {

    public String no;                       //序号
    public String xqmc;                     //学期名称
    public String kcmc;                     //课程名称
    public String kclb;                     //课程类别
    public String zcj;                      //总成绩
    public String xf;                       //学分
    public String jd;                       //绩点

}
