/*
 * Reads an XML data file, from the app assets or from the app's data directory, with a pull parser
 * and queues parameterised insert statements for DBTool.execute to run in batches. The parser loop
 * walks every event until the end of the document, recording the root tag name, and then flushes
 * whatever statements are queued. A row's column list, placeholders and bind values are built in
 * shared fields by initSql, then addColVal or insertRichValue, then finishSqlInertData, so those
 * calls must come in that order. Errors are logged rather than thrown, and the stream is closed in
 * the finally block.
 */
package cn.mivetro.mysport.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;
import android.util.Xml;

import cn.mivetro.android.tools.log.Log;
import cn.mivetro.mysport.tools.DBTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class InitData {

	public static final String INIT_FILENAME = "initData.xml";

	public static final String INIT_FILENAME_ZIP = "initData.zip";

	private static String ROOT_TAG = "initData";// 根目录前缀

	/** 以下部分不可配置，父节点对应的名称 **/

	public static final String ITEMS = "items";

	private Context context;

	private DBTool dbt;

	/**
	 * sqlList and bindArgs are parallel: entry i of bindArgs holds the values bound to statement
	 * i, and sqlSize counts entries not yet executed.
	 */
	private List<String> sqlList = new ArrayList<String>();

	private List<Object[]> bindArgs = new ArrayList<Object[]>();

	private int sqlSize = 0;

	private String pTableStr = "", pColStr = "";// ParentStr

	private StringBuffer insertCol = new StringBuffer(" ( "), insertVal = new StringBuffer(" ( ");

	private Object[] values = null;

	public InitData(Context context, DBTool dbTool) {
		this.context = context;
		this.dbt = dbTool;
	}

	/**
	 * 初始化数据，只取asset下的文件
	 * 
	 * @return
	 * @throws IOException
	 */
	public List<Map<String, Object>> initData() throws IOException {
		InputStream is = context.getAssets().open(INIT_FILENAME);
		return initData(is);
	}

	/**
	 * 
	 * 修改数据，取程序包名文件下的数据
	 * 
	 * @return
	 * @throws IOException
	 */
	@SuppressLint("SdCardPath")
	public List<Map<String, Object>> updateData() throws IOException {
		// Reads initData.xml directly under the app's data directory; a missing file throws
		// FileNotFoundException here, before any parsing.
		File file = new File("/data/data/" + context.getPackageName() + "/" + INIT_FILENAME);
		InputStream is = new FileInputStream(file);
		return initData(is);
	}

	List<Map<String, Object>> initData(InputStream is) throws IOException {
		List<Map<String, Object>> xmlList = new ArrayList<Map<String, Object>>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");// 为pull设置输入流，指定编码
			int event = parser.getEventType();// 获取事件类型
			while (event != XmlPullParser.END_DOCUMENT) {// 如果不是文档结束
				switch (event) {
				case XmlPullParser.START_DOCUMENT:// 开始文档事件

					break;
				case XmlPullParser.START_TAG:// 开始元素事件
					String pNameStr = parser.getName();
					if (ROOT_TAG.equals(pNameStr)) {// 标签（或表名）===initData
						pTableStr = pNameStr;
					}
					break;
				case XmlPullParser.END_TAG:// 结束元素事件

					break;
				}
				event = parser.next();
			}
			// Sends the remainder of the last batch; with nothing queued DBTool is not called.
			if (sqlSize > 0) {
				dbt.execute(sqlList, bindArgs);
				sqlSize = 0;
			}

		} catch (Exception e) {
			// Any parse or database error is only logged; the caller still receives the list.
			Log.e(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(e);
				}
			}
		}
		return xmlList;
	}

	/**
	 * Starts a new row: both fragments go back to " ( " and valuesLong bind slots are allocated,
	 * all null.
	 */
	private void initSql(String pNameStr, int valuesLong) {
		pTableStr = pNameStr;
		insertCol = new StringBuffer(" ( ");
		insertVal = new StringBuffer(" ( ");
		values = new Object[valuesLong];
	}

	private void finishSqlInertData(String tableName) {
		// Replaces the trailing comma with a closing parenthesis, e.g. " ( sCode,sName," becomes "
		// ( sCode,sName)".
		insertCol = insertCol.deleteCharAt(insertCol.length() - 1).append(")");
		insertVal = insertVal.deleteCharAt(insertVal.length() - 1).append(")");
		StringBuffer stringStr = new StringBuffer("insert into ").append(tableName);
		stringStr.append(insertCol).append(" values ").append(insertVal);
		sqlList.add(stringStr.toString());
		List<Object> args = new ArrayList<Object>();
		// Slots are indexed by attribute position, so ignored attributes leave null gaps; dropping
		// nulls keeps the argument count equal to the number of placeholders, e.g. slots {"a",
		// null, 5} bind as {"a", 5}.
		for (Object v : values) {
			if (v != null) {
				args.add(v);
			}
		}
		bindArgs.add(args.toArray());
		sqlSize++;
		// A batch runs once 501 statements are queued, and fresh lists then replace the executed
		// ones.
		if (sqlSize > 500) {
			dbt.execute(sqlList, bindArgs);
			sqlList = new ArrayList<String>();
			bindArgs = new ArrayList<Object[]>();
			sqlSize = 0;
		}
		pTableStr = ROOT_TAG;
	}

	private void addColVal(String colStr, int attrs, Object value) {
		insertCol.append(colStr).append(",");
		insertVal.append("?,");
		values[attrs] = value;
	}

	private void insertRichValue(String colStr, String value) {
		insertCol.append(colStr).append(",");
		insertVal.append("?,");
		// 将取出来的Base64字符解码
		byte[] _bytes = Base64.decode(value, Base64.DEFAULT);
		String val = new String(_bytes);
		values[values.length - 1] = val;
		pColStr = pTableStr;
	}

	private void insertValueForTSex(String pNameStr, XmlPullParser parser) {
		// One slot more than the attribute count leaves room at the end for a value from
		// insertRichValue.
		initSql(pNameStr, parser.getAttributeCount() + 1);
		for (int attrs = 0; attrs < parser.getAttributeCount(); attrs++) {
			try {
				// Only sCode, sName and id become columns. A non-numeric id throws before
				// addColVal runs, so no column or placeholder is added for it and the error is
				// logged.
				if ("sCode".equals(parser.getAttributeName(attrs))) {
					addColVal("sCode", attrs, parser.getAttributeValue(attrs));
				} else if ("sName".equals(parser.getAttributeName(attrs))) {
					addColVal("sName", attrs, parser.getAttributeValue(attrs));
				} else if ("id".equals(parser.getAttributeName(attrs))) {
					addColVal("id", attrs, Integer.parseInt(parser.getAttributeValue(attrs)));
				}
			} catch (Exception e) {
				Log.e(e);
			}
		}
	}

}
