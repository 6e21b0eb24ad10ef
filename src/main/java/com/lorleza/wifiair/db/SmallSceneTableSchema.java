/*
 * Names the small scene table's three columns and builds its CREATE TABLE statement from parallel
 * name and type arrays.
 */
package com.lorleza.wifiair.db;

public final class SmallSceneTableSchema {

	public static final String TABLE_NAME = "WifiAir_Small_Scene";

	public static final String ID = "intId";
	public static final String NAME = "vc2Name";
	public static final String BIG_ID = "intBigSceneId";

	/**
	 * intBigSceneId is a plain INTEGER with no foreign-key constraint, so nothing in the schema
	 * ties it to the big scene table.
	 */
	private static final String[] columns = new String[] { ID, NAME, BIG_ID };
	private static final String[] columnTypes = new String[] { "INTEGER",
			"VARCHAR", "INTEGER" };

	public static String createSql() {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(TABLE_NAME);
		sql.append(" ( ");
		for (int i = 0; i < columns.length; i++) {
			sql.append(columns[i]);
			sql.append(" ");
			sql.append(columnTypes[i]);
			sql.append(",");
		}
		// Removing the last comma yields CREATE TABLE IF NOT EXISTS WifiAir_Small_Scene ( intId
		// INTEGER,vc2Name VARCHAR,intBigSceneId INTEGER ); as the result.
		int commaIndex = sql.lastIndexOf(",");
		sql.deleteCharAt(commaIndex);
		sql.append(" ); ");
		return sql.toString();
	}

}
