// Stand-in for the university's web sites: the small data the stand-in server answers from.
package campus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Books with holdings and summaries, bulletins, overdue records and one student. */
final class CampusData {

    static final class Book {
        String marcRecNo, callNo, title, author, pubYear, isbn, publisher, docTypeName = "中文图书";
        transient String summary;
        /** How often it was searched for before the stand-in started. */
        transient int searches;
    }

    static final class Bulletin {
        int id;
        String title, date, body;
    }

    static final class Exceed {
        String reader, unit, date, barcode, book;
    }

    static final class Grade {
        String term, course, score, type, credit, point;
    }

    static final class Student {
        String id, password, name;
        final List<Grade> grades = new ArrayList<>();
        /** term, day (0-6), slot (0-4), cell text. */
        final List<String[]> lessons = new ArrayList<>();
    }

    static final String[] COURSE_TYPE_NAMES = {"", "必修", "选修", "公选"};

    final List<Book> books = new ArrayList<>();
    final List<Bulletin> bulletins = new ArrayList<>();
    final List<Exceed> exceeds = new ArrayList<>();
    final List<Student> students = new ArrayList<>();

    CampusData() {
        // title | author | publisher | year | call number | searches already counted
        String[] rows = {
                "Java编程思想|埃克尔|机械工业出版社|2007|TP312JA/E21|41",
                "Java核心技术|霍斯特曼|机械工业出版社|2016|TP312JA/H76|37",
                "Android编程权威指南|菲利普斯|人民邮电出版社|2016|TN929.53/F65|33",
                "第一行代码Android|郭霖|人民邮电出版社|2016|TN929.53/G87|30",
                "算法导论|科尔曼|机械工业出版社|2013|TP301.6/K42|28",
                "深入理解计算机系统|布莱恩特|机械工业出版社|2016|TP303/B79|26",
                "计算机网络|谢希仁|电子工业出版社|2017|TP393/X54|24",
                "数据结构|严蔚敏|清华大学出版社|2011|TP311.12/Y17|22",
                "操作系统概念|西尔伯沙茨|高等教育出版社|2010|TP316/X49|20",
                "数据库系统概念|西尔伯沙茨|机械工业出版社|2012|TP311.13/X49|18",
                "C程序设计语言|克尼汉|机械工业出版社|2004|TP312C/K35|16",
                "C++ Primer|李普曼|电子工业出版社|2013|TP312C/L63|15",
                "Python编程从入门到实践|马瑟斯|人民邮电出版社|2016|TP311.56/M21|14",
                "高等数学|同济大学数学系|高等教育出版社|2014|O13/T66|13",
                "线性代数|同济大学数学系|高等教育出版社|2014|O151.2/T66|12",
                "概率论与数理统计|盛骤|高等教育出版社|2008|O21/S55|11",
                "大学物理|张三慧|清华大学出版社|2009|O4/Z13|10",
                "材料科学基础|胡赓祥|上海交通大学出版社|2010|TB3/H74|9",
                "钢铁冶金学|王筱留|冶金工业出版社|2013|TF4/W33|8",
                "机械设计|濮良贵|高等教育出版社|2013|TH122/P94|7",
                "电路|邱关源|高等教育出版社|2006|TM13/Q52|6",
                "自动控制原理|胡寿松|科学出版社|2013|TP13/H71|5",
                "围城|钱锺书|人民文学出版社|1991|I246.5/Q53|5",
                "平凡的世界|路遥|北京十月文艺出版社|2012|I247.5/L94|4",
                "活着|余华|作家出版社|2012|I247.57/Y78|4",
                "三体|刘慈欣|重庆出版社|2008|I247.55/L67|3",
                "百年孤独|马尔克斯|南海出版公司|2011|I775.45/M28|3",
                "红楼梦|曹雪芹|人民文学出版社|2008|I242.4/C10|2",
                "明朝那些事儿|当年明月|中国海关出版社|2009|K248.09/D26|2",
                "人类简史|赫拉利|中信出版社|2014|K02/H22|1",
        };
        String[] series = {"组成原理", "体系结构", "图形学", "程序设计艺术", "编译原理", "软件工程", "人工智能", "信息安全",
                "操作系统", "数据库原理", "离散数学", "数值分析", "分布式系统", "密码学", "嵌入式系统", "网络安全", "模式识别",
                "多媒体技术", "计算理论", "人机交互"};
        List<String> all = new ArrayList<>(Arrays.asList(rows));
        for (int i = 0; i < series.length; i++) {
            all.add("计算机科学丛书：" + series[i] + "|" + "王李张刘陈".charAt(i % 5) + "教授|机械工业出版社|" + (2005 + i % 12)
                    + "|TP3/J" + (10 + i) + "|0");
        }
        for (int i = 0; i < all.size(); i++) {
            String[] f = all.get(i).split("\\|");
            Book b = new Book();
            b.title = f[0];
            b.author = f[1];
            b.publisher = f[2];
            b.pubYear = f[3];
            b.callNo = f[4];
            b.searches = Integer.parseInt(f[5]);
            b.marcRecNo = String.format("00001%05d", 3000 + i);
            b.isbn = String.format("978711%07d", 1000 + i * 37);
            b.summary = i % 7 == 6 ? "" : "《" + b.title + "》，" + b.author + "著，" + b.publisher + b.pubYear
                    + "年出版。<br/>本书是该领域的经典读物，适合高等院校学生阅读。<br />馆藏共 " + copies(i) + " 册。";
            books.add(b);
        }

        String[] subjects = {"图书馆开馆时间调整的通知", "新书推荐：本月到馆图书", "数据库试用通知",
                "读者培训讲座安排", "图书馆清明节期间开、闭馆公告", "借阅之星评选结果", "世界读书日系列活动",
                "图书馆汇文系统升级通知", "寒假开馆公告"};
        for (int i = 0; i < 45; i++) {
            Bulletin b = new Bulletin();
            b.id = 4211 - i;
            b.title = subjects[i % subjects.length] + (i >= subjects.length ? "（" + (i / subjects.length + 1) + "）" : "");
            b.date = String.format("2018-%02d-%02d", 5 - i / 10, 28 - (i % 10) * 2);
            b.body = "<p>各位读者：</p><p>" + b.title + "，详情如下。</p>"
                    + "<p><img src=\"/bullet/images/" + b.id + ".jpg\" width=\"1200\"/></p><p>武汉科技大学图书馆</p>";
            bulletins.add(b);
        }

        String[][] readers = {{"朱伯铨", "材料与冶金学院"}, {"张朝孝", "化学工程与技术学院"}, {"龚正良", "基础课部"},
                {"宋建平", "管理学院"}, {"高志毅", "资源与环境工程学院"}, {"颜昌", "人事处"}, {"李轩科", "化学工程与技术学院"},
                {"郑雁铭", "人事处"}, {"王小明", "计算机科学与技术学院"}};
        for (int i = 0; i < 45; i++) {
            Exceed e = new Exceed();
            String[] reader = readers[i % readers.length];
            e.reader = reader[0];
            e.unit = reader[1];
            e.date = String.format("%d-%02d-%02d", 1998 + i / 9, i % 12 + 1, i % 28 + 1);
            e.barcode = String.format("A0%06d", 330000 + i * 17);
            e.book = books.get(i % books.size()).title;
            exceeds.add(e);
        }

        Student s = new Student();
        s.id = "201713137001";
        s.password = "wust2017";
        s.name = "张三";
        String[] grades = {
                "2016-2017-1|高等数学A1|92|01|5|4.2", "2016-2017-1|大学英语1|85|01|3|3.5",
                "2016-2017-1|思想道德修养|88|01|2|3.8", "2016-2017-1|音乐欣赏|优秀|03|1|4.5",
                "2016-2017-2|高等数学A2|78|01|5|2.8", "2016-2017-2|线性代数|90|01|3|4.0",
                "2016-2017-2|C语言程序设计|95|01|4|4.5", "2016-2017-2|文献检索|良好|02|1|3.5",
                "2017-2018-1|数据结构|87|01|4|3.7", "2017-2018-1|大学物理|73|01|4|2.3",
                "2017-2018-1|概率论与数理统计|81|01|3|3.1", "2017-2018-1|Android开发|93|02|2|4.3",
        };
        for (String row : grades) {
            String[] f = row.split("\\|");
            Grade g = new Grade();
            g.term = f[0];
            g.course = f[1];
            g.score = f[2];
            g.type = f[3];
            g.credit = f[4];
            g.point = f[5];
            s.grades.add(g);
        }
        String[] lessons = {
                "2017-2018-1|0|0|数据结构 计科1701 李明 1-16周[01-02节] 恒大楼201",
                "2017-2018-1|2|0|数据结构 计科1701 李明 1-16周[01-02节] 恒大楼201",
                "2017-2018-1|1|1|大学物理 计科1701 王强 1-16周[03-04节] 教三楼105",
                "2017-2018-1|3|1|大学物理 计科1701 王强 1-16周[03-04节] 教三楼105",
                "2017-2018-1|1|2|概率论与数理统计 计科1701 赵丽 1-12周[05-06节] 教二楼303",
                "2017-2018-1|4|3|Android开发 计科1701 陈晨 9-16周[07-08节] 实验楼402",
                "2017-2018-2|0|1|操作系统 计科1701 刘洋 1-16周[03-04节] 恒大楼305",
                "2017-2018-2|2|2|计算机网络 计科1701 孙伟 1-16周[05-06节] 恒大楼104",
        };
        for (String row : lessons) {
            s.lessons.add(row.split("\\|"));
        }
        students.add(s);
    }

    /** Each book has one to three copies. */
    static int copies(int bookIndex) {
        return bookIndex % 3 + 1;
    }
}
