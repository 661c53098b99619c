/*
 * Wraps a prebuilt SQLite database shipped in the app assets. It copies the database into DB_PATH
 * on first use, then runs every query through one static SQLiteDatabase handle. Callers get the
 * single instance from getAdapter, which creates and opens it once; the nested helper copies the
 * asset file and assigns mDb, which all query, insert and delete methods share. The sync methods
 * delete a year's rows from the Grower, Village, Superwiser, Society and Center tables and insert
 * records under a caller-supplied id; the get...ID methods report each table's max(_id). The
 * report methods read the joined CLIENT, POLICIES and FAMILY tables, format millisecond dates as
 * dd/MM/yyyy and filter rows in Java. A failed delete shows a Refresh dialog that restores the
 * asset copy.
 */
package user.parle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.ContextThemeWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Process-wide singleton: the instance, the open database and the UI references are static, so
 * every screen works on the same connection.
 */
public class DataAdapter {
	/**
	 * Set on every getAdapter call. The delete methods pass it to showDialog, so it must be
	 * non-null before any delete fails.
	 */
	private static Activity activity;
	private static Context context;

	/**
	 * Used both as the asset file name to copy and as the file name under DB_PATH.
	 */
	private static final String DATABASE_NAME = "ges";
	private static final int DATABASE_VERSION = 3;
	/**
	 * The context from the first getAdapter call. The helper's asset access goes through it for
	 * the life of the singleton.
	 */
	private final Context adapterContext;
	private DatabaseHelper mDbHelper;
	/**
	 * Assigned only by DatabaseHelper.openDataBase and closed by DatabaseHelper.close. Shared by
	 * every query, insert and delete.
	 */
	private static SQLiteDatabase mDb;
	/**
	 * Directory prefix joined to DATABASE_NAME by plain concatenation, so it must end with a path
	 * separator.
	 */
	private static String DB_PATH = null;
	private static DataAdapter adapter;

	/**
	 * The first call builds and opens the adapter with PATH; later calls reuse it and ignore PATH.
	 * Context and activity are still replaced, so dialogs attach to the most recent caller's
	 * activity.
	 */
	public static DataAdapter getAdapter(final Context context, String PATH,
			Activity activity) {

		if (adapter == null) {
			adapter = new DataAdapter(context, PATH);
			// Opening here means the asset copy and the file I/O happen only once, on the first
			// request.
			adapter.open();

		}
		DataAdapter.context = context;
		DataAdapter.activity = activity;
		return adapter;

	}

	/**
	 * Private so that getAdapter is the only way in. It also sets the static DB_PATH the helper
	 * reads during open.
	 */
	private DataAdapter(final Context context, String PATH) {
		this.adapterContext = context;
		DB_PATH = PATH;
	}

	/**
	 * Order matters: createDataBase must put the asset file in place before openDataBase assigns
	 * mDb. An IOException from copying becomes an Error, and an SQLException from opening is
	 * passed to the caller unchanged.
	 */
	public DataAdapter open() throws SQLException {

		mDbHelper = new DatabaseHelper(adapterContext);
		try {
			mDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}

		try {
			mDbHelper.openDataBase();

		} catch (SQLException sqle) {

			throw sqle;
		}

		return this;
	}

	// deleting data or synch-ing data

	public boolean deleteSociety(String syear) {
		// Each delete removes every row of its table whose year equals syear, using a bound
		// parameter. Any exception shows the Refresh dialog on the stored activity and returns
		// false instead of throwing.
		boolean retValue;
		try {
			mDb.execSQL("Delete from Society where year =?", new Object[] { syear });
			retValue = true;
		} catch (Exception e) {
			String dialog_txt = "Refresh Database. Then try to Update";
			// showDialog posts to the UI thread, so this returns false at once, before the user
			// has chosen Refresh.
			showDialog(dialog_txt, activity);
			retValue = false;
		}
		return retValue;
	}

	public boolean deleteCenter(String syear) {
		boolean retValue;
		try {
			mDb.execSQL("Delete from Center where year =?", new Object[] { syear });
			retValue = true;
		} catch (Exception e) {
			String dialog_txt = "Refresh Database. Then try to Update";
			showDialog(dialog_txt, activity);
			retValue = false;
		}
		return retValue;
	}

	public boolean deleteVillage(String syear) {
		boolean retValue;
		try {
			mDb.execSQL("Delete from Village where year =?", new Object[] { syear });
			retValue = true;
		} catch (Exception e) {
			String dialog_txt = "Refresh Database. Then try to Update";
			showDialog(dialog_txt, activity);
			retValue = false;
		}
		return retValue;
	}

	public boolean deleteGrower(String syear) {
		boolean retValue;
		try {
			mDb.execSQL("Delete from Grower where year =?", new Object[] { syear });
			retValue = true;
		} catch (Exception e) {
			String dialog_txt = "Refresh Database. Then try to Update";
			showDialog(dialog_txt, activity);
			retValue = false;
		}
		return retValue;
	}

	public boolean deleteSuperwiser(String syear) {
		boolean retValue;
		try {
			mDb.execSQL("Delete from Superwiser where year =?", new Object[] { syear });
			retValue = true;
		} catch (Exception e) {
			String dialog_txt = "Refresh Database. Then try to Update";
			showDialog(dialog_txt, activity);
			retValue = false;
		}
		return retValue;
	}

	/**
	 * arrRecord must hold at least 13 fields in this order. The row id is stored first, making 14
	 * values, which must match the Grower column order. Errors are only printed, so a short record
	 * or failed insert is silently skipped.
	 */
	public void updateGrower(String[] arrRecord, int id) {
		// post starts at -1 so each ++post reads the next index, 0 through 12. If arrRecord has
		// fewer than 13 entries, the index exception lands in the catch and nothing is inserted.
		int post = -1;
		try {
			String name, contact, sw, area, crop, addr1, addr2, addr3, village, center, society, lon, lat;

			name = arrRecord[++post];
			contact = arrRecord[++post];
			sw = arrRecord[++post];
			area = arrRecord[++post];
			crop = arrRecord[++post];
			addr1 = arrRecord[++post];
			addr2 = arrRecord[++post];
			addr3 = arrRecord[++post];
			village = arrRecord[++post];
			center = arrRecord[++post];
			society = arrRecord[++post];
			lon = arrRecord[++post];
			lat = arrRecord[++post];

			// The positional insert has no column list, so the 14 bound values must match the
			// table's full column order exactly.
			String insert_dml = "insert into Grower values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			mDb.execSQL(insert_dml, new Object[] { String.valueOf(id),
					name, contact, sw, area, crop, addr1, addr2, addr3,
					village, center, society, lon, lat });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs 6 fields. Together with the row id they fill the 7 Village columns in order.
	 */
	public void updateVillage(String[] arrRecord, int id) {
		// Reads indexes 0 to 5; a shorter array throws before the insert and the record is
		// skipped.
		int post = -1;
		try {
			String vname, center, society, sw, lon, lat;

			vname = arrRecord[++post];
			center = arrRecord[++post];
			society = arrRecord[++post];
			sw = arrRecord[++post];
			lon = arrRecord[++post];
			lat = arrRecord[++post];

			String insert_dml = "insert into Village values (?,?,?,?,?,?,?)";
			mDb.execSQL(insert_dml, new Object[] { String.valueOf(id),
					vname, center, society, sw, lon, lat });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs 4 fields, stored after the row id in Superwiser column order.
	 */
	public void updateSuperwiser(String[] arrRecord, int id) {
		// Reads indexes 0 to 3, then inserts five values with the id first. A duplicate id or a
		// short array is only printed.
		int post = -1;
		try {
			String m_code, swname, contact, email;

			m_code = arrRecord[++post];
			swname = arrRecord[++post];
			contact = arrRecord[++post];
			email = arrRecord[++post];

			String insert_dml = "insert into Superwiser values (?,?,?,?,?)";
			mDb.execSQL(insert_dml, new Object[] { String.valueOf(id),
					m_code, swname, contact, email });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs 3 fields, stored after the row id in Society column order.
	 */
	public void updateSociety(String[] arrRecord, int id) {
		// Reads indexes 0 to 2 and inserts four values with the id first.
		int post = -1;
		try {
			String sname, sw_id, contact;

			sname = arrRecord[++post];
			sw_id = arrRecord[++post];
			contact = arrRecord[++post];

			String insert_dml = "insert into Society values (?,?,?,?)";
			mDb.execSQL(insert_dml, new Object[] { String.valueOf(id),
					sname, sw_id, contact });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs 4 fields, stored after the row id in Center column order.
	 */
	public void updateCenter(String[] arrRecord, int id) {
		// Reads indexes 0 to 3 and inserts five values with the id first, the same layout as
		// updateSuperwiser.
		int post = -1;
		try {
			String cname, society, contact, email;

			cname = arrRecord[++post];
			society = arrRecord[++post];
			contact = arrRecord[++post];
			email = arrRecord[++post];

			String insert_dml = "insert into Center values (?,?,?,?,?)";
			mDb.execSQL(insert_dml, new Object[] { String.valueOf(id),
					cname, society, contact, email });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// getting currentID
	public int getVillageID() {
		// Each get...ID method returns the largest _id in its table. It returns 0 if the query
		// throws or returns no row.
		int rec_cnt = 0;
		try {
			String sql_qry;
			Cursor crsr;

			sql_qry = "SELECT max(_id) from village";

			crsr = mDb.rawQuery(sql_qry, null);

			// An aggregate query yields one row even for an empty table, so moveToFirst is reached
			// whenever the query succeeds.
			if (crsr != null && crsr.getCount() >= 1) {
				crsr.moveToFirst();
				rec_cnt = crsr.getInt(0);
			}
		} catch (Exception e) {
		}
		return (rec_cnt);
	}

	/**
	 * Same max(_id) lookup as getVillageID, against the grower table.
	 */
	public int getGrowerID() {
		int rec_cnt = 0;
		try {
			String sql_qry;
			Cursor crsr;

			sql_qry = "SELECT max(_id) from grower";

			crsr = mDb.rawQuery(sql_qry, null);

			if (crsr != null && crsr.getCount() >= 1) {
				crsr.moveToFirst();
				rec_cnt = crsr.getInt(0);
			}
		} catch (Exception e) {
		}
		return (rec_cnt);
	}

	/**
	 * Same max(_id) lookup, against the superwiser table.
	 */
	public int getSuperwiserID() {
		int rec_cnt = 0;
		try {
			String sql_qry;
			Cursor crsr;

			sql_qry = "SELECT max(_id) from superwiser";

			crsr = mDb.rawQuery(sql_qry, null);

			if (crsr != null && crsr.getCount() >= 1) {
				crsr.moveToFirst();
				rec_cnt = crsr.getInt(0);
			}
		} catch (Exception e) {
		}
		return (rec_cnt);
	}

	/**
	 * Same max(_id) lookup, against the society table.
	 */
	public int getSocietyID() {
		int rec_cnt = 0;
		try {
			String sql_qry;
			Cursor crsr;

			sql_qry = "SELECT max(_id) from society";

			crsr = mDb.rawQuery(sql_qry, null);

			if (crsr != null && crsr.getCount() >= 1) {
				crsr.moveToFirst();
				rec_cnt = crsr.getInt(0);
			}
		} catch (Exception e) {
		}
		return (rec_cnt);
	}

	/**
	 * Same max(_id) lookup, against the center table.
	 */
	public int getCenterID() {
		int rec_cnt = 0;
		try {
			String sql_qry;
			Cursor crsr;

			sql_qry = "SELECT max(_id) from center";

			crsr = mDb.rawQuery(sql_qry, null);

			if (crsr != null && crsr.getCount() >= 1) {
				crsr.moveToFirst();
				rec_cnt = crsr.getInt(0);
			}
		} catch (Exception e) {
		}
		return (rec_cnt);
	}

	/**
	 * Returns one array per family/client pair: family code, head name, head mobile, client code,
	 * client name, client mobile, formatted date of birth and the two address lines joined by a
	 * space.
	 */
	public ArrayList<String[]> getFamilyMembers() {

		System.gc();

		ArrayList<String[]> reportData = new ArrayList <String[]>();
		String sql_qry;
		sql_qry = "SELECT family.familycode,family.headname,family.mobileno,client.perscode,client.name,client.mobileno,family.dob, family.Address1,family.Address2 from family inner join client on family.familycode=client.familycode where family.familycode>? order by family.headname";

		// Binding -1 with familycode > ? keeps every family whose code is greater than -1.
		String al[] = { "-1" };

		Cursor cr = mDb.rawQuery(sql_qry, al);

		// Needs at least one joined row, and iteration starts from before the first row, so
		// moveToNext visits every row.
		if (cr != null && cr.getCount() > 0) {
			while (cr.moveToNext()) {

				String[] obj_details = new String[8];

				obj_details[0] = cr.getString(0);
				obj_details[1] = cr.getString(1);
				obj_details[2] = cr.getString(2);
				obj_details[3] = cr.getString(3);
				obj_details[4] = cr.getString(4);
				obj_details[5] = cr.getString(5);
				// longToDate parses the stored value as epoch milliseconds, so a dob that is not a
				// number throws NumberFormatException out of this method.
				obj_details[6] = longToDate(cr.getString(6));
				obj_details[7] = cr.getString(7) + " " + cr.getString(8);

				// Left-pads the family code to four characters: "7" becomes "0007" and "42"
				// becomes "0042". Codes of four or more characters are left as they are.
				if(obj_details[0].length()==1){
					obj_details[0]="000"+obj_details[0];
				}else if(obj_details[0].length()==2){
					obj_details[0]="00"+obj_details[0];
				}else if(obj_details[0].length()==3){
					obj_details[0]="0"+obj_details[0];
				}
			
				
				reportData.add(obj_details);

			}

		}
		return reportData;
	}

	/**
	 * Returns policy rows for one family, optionally narrowed by agency code. If familyCode is
	 * empty and policyNumber is not, the family is found through getFamilyCode. An unknown policy
	 * number returns an empty list.
	 */
	public ArrayList<String[]> getFamilyRegister(String familyCode,
			String policyNumber, String regionAgencyCode) {

		System.gc();
		ArrayList<String[]> reportData = new ArrayList<String[]>();
		Cursor crsr;
		String sql_qry;
		boolean byFC = false;
		boolean byPN = false;
		boolean byAC = false;
		boolean byDT = false;

		if (!familyCode.equals("")) {
			byFC = true;
		} else if (!policyNumber.equals("")) {
			familyCode = getFamilyCode(policyNumber);
			if (familyCode == null) {
				return reportData;
			}
			byFC = true;
		}
		if (!regionAgencyCode.equals("")) {
			byAC = true;
		}

		// The SQL has no WHERE clause: every joined row is fetched and the filters run in Java on
		// each row.
		sql_qry = "SELECT DISTINCT FAMILY.FAMILYCODE,POLICIES.AGCODE, CLIENT.NAME,CLIENT.MOBILENO,POLICIES.POLICY_NO,POLICIES.COMPLDT,POLICIES.PAYMENT, POLICIES.PRE_PLAN,  POLICIES.PREMIUM, POLICIES.PRE_SUM,POLICIES.TERM,POLICIES.PPT, POLICIES.NEXTPREM FROM CLIENT JOIN POLICIES ON CLIENT.PERSCODE = POLICIES.PERSCODE JOIN FAMILY ON POLICIES.FAMILYCODE = FAMILY.FAMILYCODE AND CLIENT.FAMILYCODE = FAMILY.FAMILYCODE ORDER BY CLIENT.NAME";
		
		crsr = mDb.rawQuery(sql_qry, null);
		if (crsr != null && crsr.getCount() > 0) {
			crsr.moveToFirst();
			do {

				String[] obj_details = new String[12];
				Boolean doInclude = false;
				int col = -1;
				int post = -1;
				// Column 0 (family code) is kept aside for the family filter and is not part of
				// the output. Output slots are 0 agency, 1 name, 2 mobile, 3 policy number, 4
				// commencement date, 5 to 10 payment through ppt, and 11 next premium date.
				String reused = crsr.getString(++col);
				obj_details[++post] = crsr.getString(++col);
				obj_details[++post] = crsr.getString(++col);
				obj_details[++post] = crsr.getString(++col);
				obj_details[++post] = crsr.getString(++col);
				String strDOC = crsr.getString(++col);

				obj_details[++post] = longToDate(strDOC);
				// A formatted date containing 1900, such as one in the year 1900, is shown as an
				// empty string.
				if (obj_details[post].contains("1900"))
					obj_details[post] = "";
				
				obj_details[++post] = crsr.getString(++col);
				obj_details[++post] = crsr.getString(++col);
				obj_details[++post] = crsr.getString(++col);
				obj_details[++post] = crsr.getString(++col);
				obj_details[++post] = crsr.getString(++col);
				obj_details[++post] = crsr.getString(++col);

				obj_details[++post] = longToDate(crsr.getString(++col));
				if (obj_details[post].contains("1900"))
					obj_details[post] = "";

				// Starting from true, each active filter can only clear the flag. Any exception
				// from a comparison also clears it, so such rows are dropped, not kept.
				doInclude = true;
				if (byFC || byDT || byPN || byAC) {

					if (byFC && doInclude) {
						try {
							// Comparisons ignore case, so family code abc matches ABC.
							if (!reused.equalsIgnoreCase(familyCode)) {
								doInclude = false;
							}
						} catch (Exception e) {
							doInclude = false;
						}
					}
					if (byPN && doInclude) {
						try {
							if (!obj_details[3]
									.equalsIgnoreCase(policyNumber)) {
								doInclude = false;
							}
						} catch (Exception e) {
							doInclude = false;
						}
					}
					if (byAC && doInclude) {
						try {
							if (!obj_details[0]
									.equalsIgnoreCase(regionAgencyCode)) {
								doInclude = false;
							}
						} catch (Exception e) {
							doInclude = false;
						}
					}
				}

				if (doInclude) {
					reportData.add(obj_details);
				}

			} while (crsr.moveToNext());
		}


		return reportData;
	}

	/**
	 * Linear scan over the joined rows, with an exact, case-sensitive match on the policy number.
	 * Returns the family code of the first match in client-name order, or null when nothing
	 * matches or the join is empty.
	 */
	private String getFamilyCode(String policyNumber) {
		Cursor crsr;
		String sql_qry;
		String familyCode = null;

		sql_qry = "SELECT DISTINCT FAMILY.FAMILYCODE,POLICIES.POLICY_NO FROM CLIENT JOIN POLICIES ON CLIENT.PERSCODE = POLICIES.PERSCODE JOIN FAMILY ON POLICIES.FAMILYCODE = FAMILY.FAMILYCODE AND CLIENT.FAMILYCODE = FAMILY.FAMILYCODE ORDER BY CLIENT.NAME";
		crsr = mDb.rawQuery(sql_qry, null);
		if (crsr != null && crsr.getCount() > 0) {
			crsr.moveToFirst();
			do {

				String fcode = crsr.getString(0);
				String pno = crsr.getString(1);

				if (policyNumber.equals(pno)) {
					familyCode = fcode;
					break;
				}
			} while (crsr.moveToNext());
		}

		return familyCode;
	}

	/**
	 * Same query and output layout as getFamilyRegister, filtered only by policy number and agency
	 * code. With both empty, every row is returned.
	 */
	public ArrayList<String[]> getPolicyDetail(String policyNumber,
			String agencyCode) {

		System.gc();
		ArrayList<String[]> reportData = new ArrayList<String[]>();
		Cursor crsr;
		String sql_qry;
		boolean byPN = false;
		boolean byAC = false;

		if (!policyNumber.equals("")) {
			byPN = true;
		}
		if (!agencyCode.equals("")) {
			byAC = true;
		}

		sql_qry = "SELECT DISTINCT FAMILY.FAMILYCODE,POLICIES.AGCODE, CLIENT.NAME,CLIENT.MOBILENO,POLICIES.POLICY_NO,POLICIES.COMPLDT,POLICIES.PAYMENT, POLICIES.PRE_PLAN,  POLICIES.PREMIUM, POLICIES.PRE_SUM,POLICIES.TERM,POLICIES.PPT, POLICIES.NEXTPREM FROM CLIENT JOIN POLICIES ON CLIENT.PERSCODE = POLICIES.PERSCODE JOIN FAMILY ON POLICIES.FAMILYCODE = FAMILY.FAMILYCODE AND CLIENT.FAMILYCODE = FAMILY.FAMILYCODE ORDER BY CLIENT.NAME";
		
		crsr = mDb.rawQuery(sql_qry, null);
		if (crsr != null && crsr.getCount() > 0) {
			crsr.moveToFirst();
			do {

				String[] obj_details = new String[12];
				Boolean doInclude = false;
				int col = -1;
				int post = -1;
				// Reads and discards the family code so the column index lines up with the output
				// slots.
				crsr.getString(++col);
				obj_details[++post] = crsr.getString(++col);
				obj_details[++post] = crsr.getString(++col);
				obj_details[++post] = crsr.getString(++col);
				obj_details[++post] = crsr.getString(++col);
				String strDOC = crsr.getString(++col);

				obj_details[++post] = longToDate(strDOC);
				if (obj_details[post].contains("1900"))
					obj_details[post] = "";
				
				obj_details[++post] = crsr.getString(++col);
				obj_details[++post] = crsr.getString(++col);
				obj_details[++post] = crsr.getString(++col);
				obj_details[++post] = crsr.getString(++col);
				obj_details[++post] = crsr.getString(++col);
				obj_details[++post] = crsr.getString(++col);

				obj_details[++post] = longToDate(crsr.getString(++col));
				if (obj_details[post].contains("1900"))
					obj_details[post] = "";

				doInclude = true;
				if (byPN || byAC) {

					if (byPN && doInclude) {
						try {
							if (!obj_details[3]
									.equalsIgnoreCase(policyNumber)) {
								doInclude = false;
							}
						} catch (Exception e) {
							doInclude = false;
						}
					}
					if (byAC && doInclude) {
						try {
							if (!obj_details[0]
									.equalsIgnoreCase(agencyCode)) {
								doInclude = false;
							}
						} catch (Exception e) {
							doInclude = false;
						}
					}
				}

				if (doInclude) {
					reportData.add(obj_details);
				}

			} while (crsr.moveToNext());
		}


		return reportData;
	}

	/**
	 * Keeps rows whose commencement date, in epoch milliseconds, lies in [startDate, endDate]
	 * inclusive. Any non-empty filter among policy number, family code, agency code and holder
	 * name must also match, ignoring case.
	 */
	public ArrayList<String[]> getPolicyRegister(String policyNo,
			String familyCode, String agCode, String policyHolder,
			long startDate, long endDate) {
	
		System.gc();
		ArrayList<String[]> reportData = new ArrayList<String[]>();
		Cursor cur;
		String sql_qry;
		String[] al;
		boolean byFC = false;
		boolean byPN = false;
		boolean byAC = false;
		boolean byPH = false;

		if (!policyNo.equals("")) {
			byPN = true;
		}
		if (!familyCode.equals("")) {
			byFC = true;
		}
		if (!agCode.equals("")) {
			byAC = true;
		}
		if (!policyHolder.equals("")) {
			byPH = true;
		}
		sql_qry = "SELECT DISTINCT FAMILY.FAMILYCODE,POLICIES.AGCODE, CLIENT.NAME,CLIENT.MOBILENO,POLICIES.POLICY_NO,POLICIES.COMPLDT,POLICIES.PAYMENT, POLICIES.PRE_PLAN,  POLICIES.PREMIUM, POLICIES.PRE_SUM,POLICIES.TERM,POLICIES.PPT, POLICIES.NEXTPREM FROM CLIENT JOIN POLICIES ON CLIENT.PERSCODE = POLICIES.PERSCODE JOIN FAMILY ON POLICIES.FAMILYCODE = FAMILY.FAMILYCODE AND CLIENT.FAMILYCODE = FAMILY.FAMILYCODE ORDER BY CLIENT.NAME,POLICIES.AGCODE";
		al = new String[] { "218996922" };
		cur = mDb.rawQuery(sql_qry, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {

				String[] obj_details = new String[12];
				Boolean doInclude = false;
				int col = -1;
				int post = -1;
				long lngDOC;
				String reused = cur.getString(++col);
				obj_details[++post] = cur.getString(++col);
				obj_details[++post] = cur.getString(++col);
				obj_details[++post] = cur.getString(++col);
				obj_details[++post] = cur.getString(++col);
				String strDOC = cur.getString(++col);

				obj_details[++post] = longToDate(strDOC);
				if (obj_details[post].contains("1900"))
					obj_details[post] = "";

				obj_details[++post] = cur.getString(++col);
				obj_details[++post] = cur.getString(++col);
				obj_details[++post] = cur.getString(++col);
				obj_details[++post] = cur.getString(++col);
				obj_details[++post] = cur.getString(++col);
				obj_details[++post] = cur.getString(++col);

				obj_details[++post] = longToDate(cur.getString(++col));
				if (obj_details[post].contains("1900"))
					obj_details[post] = "";

				// The range check uses the raw stored value, not the formatted text, so blanking a
				// 1900 date does not stop the row from being compared.
				lngDOC = Long.parseLong(strDOC);

				if (lngDOC <= endDate && lngDOC >= startDate) {
					// With no filters set, every row in the date range is added without running
					// the comparison chain.
					if (!byFC && !byPH && !byPN && !byAC) {
						reportData.add(obj_details);
					} else {

						doInclude = true;
						if (byPN && doInclude) {
							try {
								if (!obj_details[3]
										.equalsIgnoreCase(policyNo)) {
									doInclude = false;
								}
							} catch (Exception e) {
								doInclude = false;
							}
						}
						if (byAC && doInclude) {
							try {
								if (!obj_details[0]
										.equalsIgnoreCase(agCode)) {
									doInclude = false;
								}
							} catch (Exception e) {
								doInclude = false;
							}
						}
						if (byFC && doInclude && !familyCode.equalsIgnoreCase(reused)) {
							doInclude = false;
						}
						// Slot 1 holds CLIENT.NAME, so the holder filter matches the client's full
						// name ignoring case, not a substring.
						if (byPH && doInclude && !policyHolder.equalsIgnoreCase(obj_details[1])) {
							doInclude = false;
						}
						if (doInclude) {
							reportData.add(obj_details);
						}
					}
				}// End of date check

			} while (cur.moveToNext());
		}


		return reportData;
	}

	// Method for Premiumes due.
	public ArrayList<String[]> getPremiumDue(String policyNo, String familyCode,
			String agCode, String policyHolder, long startDate, long endDate) {

		System.gc();
		ArrayList<String[]> reportData = new ArrayList<String[]>();
		Cursor cur;
		String sql_qry;
		String[] al;
		boolean byFC = false;
		boolean byPN = false;
		boolean byAC = false;
		boolean byPH = false;

		if (!policyNo.equals("")) {
			byPN = true;
		}
		if (!familyCode.equals("")) {
			byFC = true;
		}
		if (!agCode.equals("")) {
			byAC = true;
		}
		if (!policyHolder.equals("")) {
			byPH = true;
		}
		sql_qry = "SELECT DISTINCT FAMILY.FAMILYCODE,POLICIES.AGCODE, CLIENT.NAME,CLIENT.MOBILENO,POLICIES.POLICY_NO,POLICIES.COMPLDT,POLICIES.PAYMENT, POLICIES.PRE_PLAN,  POLICIES.PREMIUM, POLICIES.PRE_SUM,POLICIES.TERM,POLICIES.PPT, POLICIES.NEXTPREM FROM CLIENT INNER JOIN POLICIES ON CLIENT.PERSCODE = POLICIES.PERSCODE INNER JOIN FAMILY ON POLICIES.FAMILYCODE = FAMILY.FAMILYCODE AND CLIENT.FAMILYCODE = FAMILY.FAMILYCODE ORDER BY CLIENT.NAME,POLICIES.AGCODE";
		al = new String[] { "218996922" };
		cur = mDb.rawQuery(sql_qry, null);
		
		int counter=0;
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				
				// Requests a garbage collection every 100 rows, e.g. at rows 100, 200 and 300,
				// while the result list grows.
				counter++;
				if (counter%100==0)
				{
					System.gc();
				}
				
				
				String[] obj_details = new String[13];
				Boolean doInclude = false;
				int col = -1;
				int post = -1;
				long lngNxtPre;

				String reused = cur.getString(++col);
				// With this leading slot, the indexes become: 1 agency, 2 name, 3 mobile, 4 policy
				// number, 5 commencement date, 6 to 11 payment through ppt, 12 next premium date.
				// The filters below use these shifted indexes.
				obj_details[++post] = "false";
				obj_details[++post] = cur.getString(++col);
				obj_details[++post] = cur.getString(++col);
				obj_details[++post] = cur.getString(++col);
				obj_details[++post] = cur.getString(++col);
				obj_details[++post] = longToDate(cur.getString(++col));
				obj_details[++post] = cur.getString(++col);
				obj_details[++post] = cur.getString(++col);
				obj_details[++post] = cur.getString(++col);
				obj_details[++post] = cur.getString(++col);
				obj_details[++post] = cur.getString(++col);
				obj_details[++post] = cur.getString(++col);
				String strnxtPrm = cur.getString(++col);
				obj_details[++post] = longToDate(strnxtPrm);

				// A next premium value that is not a number throws NumberFormatException here and
				// ends the whole report, not just this row.
				lngNxtPre = Long.parseLong(strnxtPrm);

				if (lngNxtPre <= endDate && lngNxtPre >= startDate) {
					if (!byFC && !byPH && !byPN && !byAC) {
						reportData.add(obj_details);
					} else {

						doInclude = true;
						if (byPN && doInclude) {
							try {
								if (!obj_details[4]
										.equalsIgnoreCase(policyNo)) {
									doInclude = false;
								}
							} catch (Exception e) {
								doInclude = false;
							}
						}
						if (byAC && doInclude) {
							try {
								if (!obj_details[1]
										.equalsIgnoreCase(agCode)) {
									doInclude = false;
								}
							} catch (Exception e) {
								doInclude = false;
							}
						}
						if (byFC && doInclude && !familyCode.equalsIgnoreCase(reused)) {
							doInclude = false;
						}
						if (byPH && doInclude && !policyHolder.equalsIgnoreCase(obj_details[2])) {
							doInclude = false;
						}
						if (doInclude) {
							reportData.add(obj_details);
						}
					}
				}// End of date check

			} while (cur.moveToNext());
		}


		return reportData;
	}

	// Policies whose next premium falls between the given number of years
	// and 180 days before the selected date
	public ArrayList<String[]> getLapsedPolicies(String policyNo,
			String agCode, long startDate, int year) {

		// Window: maxDate is 180 days before startDate and minDate is year years before it. With
		// year 2, the report keeps next premium dates from two years before startDate up to 180
		// days before it. When year is 0, minDate falls after maxDate and no row passes.
		System.gc();
		int counter = 0;
		ArrayList<String[]> reportData = new ArrayList<String[]>();
		Cursor cur;
		String sql_qry;
		String[] al;
		boolean byFC = false;
		boolean byPN = false;
		boolean byAC = false;
		boolean byPH = false;

		long maxDate;
		long minDate;

		Calendar calSelectedDate = GregorianCalendar.getInstance();
		calSelectedDate.setTimeInMillis(startDate);
		// The same Calendar is reset to startDate before the second shift, so the two offsets are
		// each taken from startDate rather than stacked.
		calSelectedDate.add(Calendar.DAY_OF_YEAR, -180);
		maxDate = calSelectedDate.getTimeInMillis();
		calSelectedDate.setTimeInMillis(startDate);
		calSelectedDate.add(Calendar.YEAR, -year);
		minDate = calSelectedDate.getTimeInMillis();

		if (!policyNo.equals("")) {
			byPN = true;
		}
		if (!agCode.equals("")) {
			byAC = true;
		}

		// Ordered by next premium date first, so the output runs from the oldest due date to the
		// newest.
		sql_qry = "SELECT DISTINCT FAMILY.FAMILYCODE,POLICIES.AGCODE, CLIENT.NAME,CLIENT.MOBILENO,POLICIES.POLICY_NO,POLICIES.COMPLDT,POLICIES.PAYMENT, POLICIES.PRE_PLAN,  POLICIES.PREMIUM, POLICIES.PRE_SUM,POLICIES.TERM,POLICIES.PPT, POLICIES.NEXTPREM FROM CLIENT JOIN POLICIES ON CLIENT.PERSCODE = POLICIES.PERSCODE JOIN FAMILY ON POLICIES.FAMILYCODE = FAMILY.FAMILYCODE AND CLIENT.FAMILYCODE = FAMILY.FAMILYCODE ORDER BY POLICIES.NEXTPREM,CLIENT.NAME";
		al = new String[] { "218996922" };
		cur = mDb.rawQuery(sql_qry, null);

		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {

				counter++;
				if (counter % 100 == 0)
					System.gc();

				String[] obj_details = new String[13];
				Boolean doInclude = false;
				int col = -1;
				int post = -1;
				long lngNxtPre;

				cur.getString(++col);

				obj_details[++post] = "false";
				obj_details[++post] = cur.getString(++col); // agency code
				obj_details[++post] = cur.getString(++col); // name
				obj_details[++post] = cur.getString(++col); // mobile
				obj_details[++post] = cur.getString(++col); // policyNo
				obj_details[++post] = longToDate(cur.getString(++col)); // commencement dt
				obj_details[++post] = cur.getString(++col); // payment
				obj_details[++post] = cur.getString(++col); // plan
				obj_details[++post] = cur.getString(++col); // premium
				obj_details[++post] = cur.getString(++col); // suminsured
				obj_details[++post] = cur.getString(++col); // term
				obj_details[++post] = cur.getString(++col); // ppt

				String str = cur.getString(++col);
				obj_details[++post] = longToDate(str);

				lngNxtPre = Long.parseLong(str);

				if (lngNxtPre <= maxDate && lngNxtPre >= minDate) {
					// byFC and byPH are never set here, so only the policy-number and agency
					// filters can narrow the result.
					if (!byFC && !byPH && !byPN && !byAC) {
						reportData.add(obj_details);
					} else {

						doInclude = true;
						if (byPN && doInclude) {
							try {
								if (!obj_details[4]
										.equalsIgnoreCase(policyNo)) {
									doInclude = false;
								}
							} catch (Exception e) {
								doInclude = false;
							}
						}
						if (byAC && doInclude) {
							try {
								if (!obj_details[1]
										.equalsIgnoreCase(agCode)) {
									doInclude = false;
								}
							} catch (Exception e) {
								doInclude = false;
							}
						}
						if (doInclude) {
							reportData.add(obj_details);
						}
					}
				}// End of date check
			} while (cur.moveToNext());
		}


		return reportData;
	}

	/**
	 * Keeps rows whose next premium date lies in the 180 days up to and including startDate. Here
	 * minDate is the upper bound (startDate) and maxDate the lower bound (180 days earlier).
	 */
	public ArrayList<String[]> getOutstandingDetails(String policyNo,
			String agCode, long startDate) {

		System.gc();
		ArrayList<String[]> reportData = new ArrayList<String[]>();
		Cursor cr;
		String sql_qry;
		String[] al;
		boolean byFC = false;
		boolean byPN = false;
		boolean byAC = false;
		boolean byPH = false;

		long maxDate;
		long minDate;

		Calendar calSelectedDate = GregorianCalendar.getInstance();

		calSelectedDate.setTimeInMillis(startDate);
		minDate = calSelectedDate.getTimeInMillis();
		calSelectedDate.add(Calendar.DAY_OF_YEAR, -180);
		maxDate = calSelectedDate.getTimeInMillis();

		if (!policyNo.equals("")) {
			byPN = true;
		}
		if (!agCode.equals("")) {
			byAC = true;
		}

		sql_qry = "SELECT DISTINCT FAMILY.FAMILYCODE,POLICIES.AGCODE, CLIENT.NAME,CLIENT.MOBILENO,POLICIES.POLICY_NO,POLICIES.COMPLDT,POLICIES.PAYMENT, POLICIES.PRE_PLAN,  POLICIES.PREMIUM, POLICIES.PRE_SUM,POLICIES.TERM,POLICIES.PPT, POLICIES.NEXTPREM FROM CLIENT JOIN POLICIES ON CLIENT.PERSCODE = POLICIES.PERSCODE JOIN FAMILY ON POLICIES.FAMILYCODE = FAMILY.FAMILYCODE AND CLIENT.FAMILYCODE = FAMILY.FAMILYCODE ORDER BY POLICIES.NEXTPREM,CLIENT.NAME";
		al = new String[] { "218996922" };
		cr = mDb.rawQuery(sql_qry, null);
		int counter=0;
		if (cr != null && cr.getCount() > 0) {
			cr.moveToFirst();
			do {
				counter++;
				if(counter%100==0)
					System.gc();
				
				String[] obj_details = new String[13];
				Boolean doInclude = false;
				int col = -1;
				int post = -1;
				long lngNxtPre;

				cr.getString(++col);

				obj_details[++post] = "false";
				obj_details[++post] = cr.getString(++col); // agency code
				obj_details[++post] = cr.getString(++col); // name
				obj_details[++post] = cr.getString(++col); // mobile
				obj_details[++post] = cr.getString(++col); // policyNo
				obj_details[++post] = longToDate(cr.getString(++col)); // commencement dt
				obj_details[++post] = cr.getString(++col); // payment
				obj_details[++post] = cr.getString(++col); // plan
				obj_details[++post] = cr.getString(++col); // premium
				obj_details[++post] = cr.getString(++col); // suminsured
				obj_details[++post] = cr.getString(++col); // term
				obj_details[++post] = cr.getString(++col); // ppt

				String str = cr.getString(++col);
				obj_details[++post] = longToDate(str);

				lngNxtPre = Long.parseLong(str);

				// Inclusive on both ends: a premium due exactly 180 days before startDate, or
				// exactly at startDate, is included.
				if (lngNxtPre >= maxDate && lngNxtPre <= minDate) {
					if (!byFC && !byPH && !byPN && !byAC) {
						reportData.add(obj_details);
					} else {

						doInclude = true;
						if (byPN && doInclude) {
							try {
								if (!obj_details[4]
										.equalsIgnoreCase(policyNo)) {
									doInclude = false;
								}
							} catch (Exception e) {
								doInclude = false;
							}
						}
						if (byAC && doInclude) {
							try {
								if (!obj_details[1]
										.equalsIgnoreCase(agCode)) {
									doInclude = false;
								}
							} catch (Exception e) {
								doInclude = false;
							}
						}
						if (doInclude) {
							reportData.add(obj_details);
						}
					}
				}// End of date check
			} while (cr.moveToNext());
		}


		return reportData;
	}

	/**
	 * Treats strD as epoch milliseconds in the device's default time zone and formats it as
	 * dd/MM/yyyy. A null or non-numeric input throws NumberFormatException.
	 */
	private String longToDate(String strD) {
		long lngD = Long.parseLong(strD);
		Calendar calD = GregorianCalendar.getInstance();
		calD.setTimeInMillis(lngD);
		// Calendar.MONTH counts from zero, so 1 is added: a January date yields 01.
		String STR = formatDays(calD.get(Calendar.DAY_OF_MONTH)) + "/"
				+ formatDays(calD.get(Calendar.MONTH) + 1) + "/"
				+ formatDays(calD.get(Calendar.YEAR));

		return STR;
	}

	/**
	 * Pads values below 10 with one zero, so 7 becomes 07. Values of two or more digits, such as a
	 * four-digit year, pass through unchanged.
	 */
	private String formatDays(int val) {
		String frmtdDate = String.valueOf(val);

		if (val < 10) {
			frmtdDate = "0" + frmtdDate;
		}

		return frmtdDate;
	}

	/**
	 * Always posts to the UI thread, since callers may run on a background thread. The Refresh
	 * button closes the database, overwrites its file from the assets and opens it again.
	 */
	private void showDialog(final String msg, final Activity activity) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						new ContextThemeWrapper(activity,
								android.R.style.Theme_DeviceDefault_Dialog));
				dialog.setIcon(R.drawable.logodlg);

				// Not cancelable, so the Refresh button is the only way to dismiss the dialog and
				// every dismissal restores the asset copy.
				dialog.setMessage(msg)
						.setCancelable(false)
						.setPositiveButton("Refresh",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog, final int id) {
										try {
											// The order is required: the helper's close also
											// closes mDb, releasing the file before
											// copyDataBase(true) overwrites it. openDataBase then
											// reassigns mDb to the fresh copy. A copy failure is
											// only printed, and the dialog is still dismissed.
											mDbHelper.close();
											mDbHelper.copyDataBase(true);
											mDbHelper.openDataBase();
										} catch (IOException e) {
											e.printStackTrace();
										}
										dialog.cancel();

									}
								});
				AlertDialog alert = dialog.create();
				alert.setTitle(activity.getResources()
						.getString(R.string.app_name));
				alert.show();

			}
		});

	}

	/**
	 * Substring search on client name through LIKE with % on both sides; an empty inputText
	 * matches every joined row. The returned cursor belongs to the caller, who must close it.
	 */
	public Cursor getData(String inputText) {

		String query = "select distinct family._id,family.familycode,client.name,family.headname from family join client on family.familycode=client.familycode where client.name like ?";
		Cursor mCursor = mDb.rawQuery(query, new String[] { "%" + inputText + "%" });

		return mCursor;
	}


	/**
	 * Same client-name substring search as getData, returning policy numbers and family code for
	 * each matching client. The caller owns and closes the cursor.
	 */
	public Cursor getPolicyNumber(String inputText) {

		String query = "select distinct family._id,POLICIES.POLICY_NO,client.name,family.headname,family.familycode from CLIENT JOIN POLICIES ON CLIENT.PERSCODE = POLICIES.PERSCODE JOIN FAMILY ON POLICIES.FAMILYCODE = FAMILY.FAMILYCODE AND CLIENT.FAMILYCODE = FAMILY.FAMILYCODE where client.name like ?";

		Cursor mCursor = mDb.rawQuery(query, new String[] { "%" + inputText + "%" });

		return mCursor;

	}



	/**
	 * Opens the database by name through SQLiteOpenHelper. Schema callbacks do nothing, because
	 * the file's content always comes from the asset copy.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		Context helperContext;

		/**
		 * The version is passed to SQLiteOpenHelper, but onUpgrade makes no schema change when it
		 * rises.
		 */
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			helperContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// DO nothing as the database created already.

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// onCreate is empty, so an upgrade leaves the existing tables and data as they are.
			onCreate(db);

		}

		public void createDataBase() throws IOException {
			// If database not exists copy it from the assets
			boolean mDataBaseExist = checkDataBase();
			// An existing database is kept as it is: copyDataBase(false) writes only when the file
			// is missing. A new one is overwritten with the asset.
			if (mDataBaseExist == true) {
				try {
					copyDataBase(false);
				} catch (IOException mIOException) {
					throw new Error("Error copying database");
				}
			} else {
				/**
				 * By calling this method and empty database will be created
				 * into the default system path of your application so that we
				 * are gonna be able to overwrite that database with our
				 * database.
				 */
				getReadableDatabase();
				// This is the overridden close, which also closes mDb if one is open before
				// closing the helper's own connection.
				close();
				try {
					copyDataBase(true);
				} catch (IOException mIOException) {
					throw new Error("Error copying database");
				}
			}
		}

		/**
		 * Check if the database already exists.
		 * 
		 * @return true if it exists, false if it doesn't
		 */
		private boolean checkDataBase() {

			SQLiteDatabase checkDB = null;

			try {
				// Opening read-write both tests that the file exists and that it is a database
				// SQLite can read. An unreadable or missing file counts as absent.
				String myPath = DB_PATH + DATABASE_NAME;
				checkDB = SQLiteDatabase.openDatabase(myPath, null,
						SQLiteDatabase.OPEN_READWRITE);

			} catch (SQLiteException e) {
				e.printStackTrace();
			}

			if (checkDB != null)
				checkDB.close();
			// The probe connection is closed before returning, so this check never keeps a handle
			// open.
			return checkDB != null ? true : false;
		}

		/**
		 * Copies your database from your local assets-folder to the just
		 * created empty database in the system folder, from where it can be
		 * accessed and handled. This is done by transferring bytestream.
		 * */
		private void copyDataBase(boolean dbExist) throws IOException {

			// Open your local db as the input stream
			InputStream myInput = helperContext.getAssets().open(DATABASE_NAME);

			// Path to the just created empty db
			String outFileName = DB_PATH + DATABASE_NAME;

			// With dbExist false, an existing file is never overwritten. With true, it is always
			// replaced with the asset's bytes.
			File file = new File(outFileName);

			if (!file.exists() || dbExist) {
				// Open the empty db as the output stream
				OutputStream myOutput = new FileOutputStream(outFileName);

				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];
				// Copies in 1024-byte chunks until read returns a non-positive count, which marks
				// the end of the asset stream.
				int length;
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}

				// Close the streams
				myOutput.flush();
				myOutput.close();
				myInput.close();
			}

		}

		/**
		 * getReadableDatabase opens the file under the helper's database path by name, so DB_PATH
		 * must name that same directory for the copied file to be the one opened. The inserts and
		 * deletes run through this same handle.
		 */
		public void openDataBase() throws SQLException {

			// Open the database
			mDb = this.getReadableDatabase();
		}

		@Override
		public synchronized void close() {
			// mDb is static and shared with the adapter, so closing it here affects every caller
			// until openDataBase runs again.
			if (mDb != null)
				mDb.close();
			super.close();
		}

	}
}
