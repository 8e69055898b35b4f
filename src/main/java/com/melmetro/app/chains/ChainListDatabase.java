/*
 * Holds only constants: a database name, table name and schema version, plus the public column
 * names for chain rows.
 */
package com.melmetro.app.chains;

public class ChainListDatabase {

	private static final String DATABASE_NAME = "chain";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "chain";
	
	public static final String CHAIN_ID_COL = "chain_id";
	public static final String NAME_COL = "name";
	public static final String LOGO_IMG_URL_COL = "logo_img_url";
	public static final String SHOW_AT_TOP_COL = "show_at_top";
}
