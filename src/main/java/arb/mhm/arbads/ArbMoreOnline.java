/*
 * Shows a full-screen dialog promoting another app, picked at random from ads cached in a local
 * database and refreshed from a web endpoint. Building the object runs execute, which chooses a
 * language code, opens the database and calls syncText. syncText shows the cached ads at once when
 * rows exist and the stored year and month match the current ones. Otherwise a background thread
 * downloads the list through syncTextWeb, stores each row with its image, and calls showAds, which
 * hands the dialog to the UI thread. The shared con field must be opened by openConnection before
 * any database helper runs.
 */
package arb.mhm.arbads;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;
import arb.mhm.arbstandard.ArbInfo;
import arb.mhm.arbstandard.ArbInternet;
import arb.mhm.arbstandard.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Random;

public class ArbMoreOnline {
	//----------------------------------------------------------------------------------------------
	// Connection variables
	//----------------------------------------------------------------------------------------------

		private final String connectionURL = "http://promo-host.example/ads.php";

	//----------------------------------------------------------------------------------------------
	// Database variables
	//----------------------------------------------------------------------------------------------

		private final String dataName = "ads2";
		/**
		 * Table holding one row per cached ad, read by getRowMore and showAds and rewritten by
		 * syncTextWeb.
		 */
		private final String tableName = "Data";

	//----------------------------------------------------------------------------------------------
	// Functions variables
	//----------------------------------------------------------------------------------------------

		private ArbCompatActivity act;
		/**
		 * Database handle shared by every helper; it is set only in openConnection, so helpers
		 * called before a successful open throw and fall into their catch blocks.
		 */
		private ArbDbSQL con;

		/**
		 * Page-type values a caller can pass to the two-argument constructor; the one-argument
		 * constructor uses generalID. The chosen value is sent to the server as the ty parameter.
		 */
		public final static String chmID = "chm_new";
		public final static String gamesID = "games_new";
		public final static String samerID = "samer_new";
		public final static String generalID = "general_new";

	//----------------------------------------------------------------------------------------------
	// Error list
	//----------------------------------------------------------------------------------------------

		private final String Error001 = "MoreOnline001";
		private final String Error002 = "MoreOnline002";
		private final String Error003 = "MoreOnline003";
		private final String Error004 = "MoreOnline004";
		private final String Error005 = "MoreOnline005";
		private final String Error006 = "MoreOnline006";
		private final String Error007 = "MoreOnline007";
		private final String Error008 = "MoreOnline008";
		private final String Error009 = "MoreOnline009";
		private final String Error010 = "MoreOnline010";
		/**
		 * Public and static because the static isShowAds logs with it.
		 */
		public final static String Error011 = "MoreOnline011";
		private final String Error012 = "MoreOnline012";
		private final String Error013 = "MoreOnline013";
		private final String Error014 = "MoreOnline014";

	//----------------------------------------------------------------------------------------------
	// Request parameters
	//----------------------------------------------------------------------------------------------

		private String typePage = "";
		/**
		 * Sent as the hl parameter; execute always resets it to fr, ar or en.
		 */
		private String langCode = "";

	//----------------------------------------------------------------------------------------------
	// Constructor
	//----------------------------------------------------------------------------------------------

		/**
		 * Constructor
		 * Create new object of ArbMoreOnline
		 * @param act
		 */
		public ArbMoreOnline(ArbCompatActivity act) {
			// Constructing the object starts the whole open, sync and show sequence immediately.
			execute(act, generalID);
		}

		//------------------------------------------------------------------------------------------

		/**
		 * Constructor
		 * Create new object of ArbMoreOnline
		 * @param act
		 */
		public ArbMoreOnline(ArbCompatActivity act, String typePage) {
			execute(act, typePage);
		}

	//----------------------------------------------------------------------------------------------
	// preparation
	//----------------------------------------------------------------------------------------------

		public void execute(ArbCompatActivity act, String typePage) {
			try {
				this.act = act;
				this.typePage = typePage;

				langCode = "";
				// French is checked before Arabic, so a context matching both gets fr; anything
				// else falls back to en.
				if (ArbInfo.isCountryFrench(act)) langCode = "fr";
				else if (ArbInfo.isCountryArabic(act)) langCode = "ar";
				else langCode = "en";

				// Without an open database nothing else can run, so the sync is skipped.
				if (!openConnection(act)) return;

				syncText();
			} catch (Exception error) {
				ArbGlobal.addError(Error001, error);
			}
		}

	//----------------------------------------------------------------------------------------------
	// Connection methods
	//----------------------------------------------------------------------------------------------

		/**
		 * Open connection to database
		 * @param activity
		 * @return
		 */
		private boolean openConnection(ArbCompatActivity activity) {
			try {
				// The third argument is passed through unchanged; dataName selects which database
				// file is opened.
				con = new ArbDbSQL(activity, dataName, true);
				if (con.open()) {
					boolean exists = con.checkOptionsExists();

					String Version = "";
					// When the Options table is missing, Version stays empty, which forces the
					// table script below to run.
					if (exists) Version = getValueStr("Version", "");

					// The stored marker makes the table script run only once per database: after
					// it runs, Version is saved as VersionADS and later opens skip it.
					if (!Version.equals("VersionADS")) {
						con.executeFile(R.raw.arb_tables_ads, ArbSQLClass.ConvertFile.None);

						setValueStr("Version", "VersionADS");
					}
					return true;
				}
			} catch (Exception error) {
				ArbGlobal.addError(Error001, error);
			}
			return false;
		}

	//----------------------------------------------------------------------------------------------
	// Database methods
	//----------------------------------------------------------------------------------------------

		/**
		 * SET => Save details in options table 
		 * @param keyName
		 * @param name
		 */
		private void setValueStr(String keyName, String name) {
			try {
				// Quotes are doubled so values cannot break out of the SQL literal
				String safeKey = keyName.replace("'", "''");
				String safeName = name.replace("'", "''");

				// Deleting before inserting keeps at most one Options row per key, so this works
				// as an insert-or-replace.
				String sql = " delete from Options" +
							 " where KeyName = '" + safeKey + "'";
				con.execSQL(sql);

				sql =  " insert into Options (KeyName, Name)" +
					   " values ('" + safeKey + "' , '" + safeName + "')";
				con.execSQL(sql);
			} catch (Exception error) {
				ArbGlobal.addError(Error004, error);
			}
		}

		/**
		 * SET => Save details in options table 
		 * @param keyName
		 * @param name
		 */
		private void setValueInt(String keyName, int name) {
			setValueStr(keyName, Integer.toString(name));
		}

		//------------------------------------------------------------------------------------------

		/**
		 * GET => Get details in options table 
		 * @param keyName
		 * @param def
		 * @return
		 */
		public String getValueStr(String keyName, String def) {
			try {
				// The key's quotes are doubled here as in setValueStr, and the result becomes the
				// WHERE clause passed to con.getValueStr.
				String sql = "KeyName = '" + keyName.replace("'", "''") + "'";
				return con.getValueStr("Options", "Name", sql, def);
			} catch (Exception error) {
				// Any failure, including an unopened connection, yields the caller's default.
				return def;
			}
		}

		/**
		 * GET => Get details in options table 
		 * @param keyName
		 * @param def
		 * @return
		 */
		private int getValueInt(String keyName, int def) {
			try {
				String sql = "KeyName = '" + keyName.replace("'", "''") + "'";
				// Reads the same Name column as getValueStr; the conversion of the stored text to
				// an int is left to con.getValueInt.
				return con.getValueInt("Options", "Name", sql, def);
			} catch (Exception error) {
				return def;
			}
		}

	//----------------------------------------------------------------------------------------------
	// more methods
	//----------------------------------------------------------------------------------------------

		/**
		 * Show the ads dialog on the UI thread if any ads are stored
		 */
		public void showAds() {
			try {
				int countRow = con.getCount(tableName, "");
				// With no cached rows nothing is posted, so no dialog appears.
				if (countRow == 0) return;

				// showAds is also called from the sync thread in syncText, so the dialog work is
				// posted to the UI thread.
				act.runOnUiThread(new Runnable() {
					public void run() {
				    	try {
				    		showAdsFull();
				    	} catch (Exception error) {
							ArbGlobal.addError(Error002, error);
				    	}
					}
				});
			} catch (Exception error) {
				ArbGlobal.addError(Error003, error);
			}
		}

		//------------------------------------------------------------------------------------------

		/**
		 * Pick a random stored ad, skipping this app's own package
		 * @return
		 */
		private TRowMore getRowMore() {
			try {
				String sql = " select NameEn, NameAr, Package, Color, ImageName, Image from " + tableName;
				ArbDbCursor cr = con.rawQuery(sql);
				try {
					int countRow = cr.getCountRow();
					if (countRow == 0) return null;

					String packageName = act.getPackageName();
	
					// Sized for every row, but only entries whose package differs from this app
					// are filled, packed from index 0 up to index.
					TRowMore[] nmArray = new TRowMore[countRow];
	
					int index = -1;
					cr.moveToFirst();
					while (!cr.isAfterLast()) {
						String tmpPackageName = cr.getStr("Package");
						// Rows advertising the running app itself are skipped, so an app never
						// promotes itself.
						if (!tmpPackageName.equals(packageName)) {
							index++;
							nmArray[index] = new TRowMore();

							if (ArbInfo.isAutoArabic(act)) nmArray[index].name = cr.getStr("NameAr");
							else nmArray[index].name =  cr.getStr("NameEn");

							//---------------------------------------
							nmArray[index].color =  cr.getColor("Color");
							nmArray[index].packageName =  cr.getStr("Package");
							nmArray[index].imageName =  cr.getStr("ImageName");
							nmArray[index].imageID =  ArbFile.getDrawableID(act, cr.getStr("ImageName"));
							nmArray[index].bmp =  cr.getBitmap("Image");
						}
						
						cr.moveToNext();
					}

					Random rand = new Random();
					// The choice is uniform over the filled slots 0..index; for example with three
					// other-app rows index ends at 2 and nextInt(3) returns 0, 1 or 2.
					int indexS =  rand.nextInt(index + 1);
	
					// Bitmaps of the rows not chosen are released so that only the selected ad
					// keeps its image in memory.
					for (int l = 0; l < countRow; l++) {
						if (l != indexS && nmArray[l] != null) {
							if (nmArray[l].bmp != null) {
								ArbImage.freeBitmap(nmArray[l].bmp);
								nmArray[l].bmp = null;
								nmArray[l] = null;
							}
						}
					}
	
					return nmArray[indexS];
				} finally {
					// The cursor is closed on every path, including the early null return.
					cr.close();
				}
			} catch (Exception error) {
				ArbGlobal.addError(Error013, error);
				return null;
			}
		}

		//------------------------------------------------------------------------------------------

		/**
		 * Show the full screen ads dialog
		 */
		private void showAdsFull() {
			try {
		        TRowMore more = getRowMore();
				// An ad without a decoded image is not shown.
				if (more == null || more.bmp == null) return;

		        final Dialog dialog = new Dialog(act, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
		        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dialog.setContentView(R.layout.arb_dialog_ads);
		        dialog.setTitle(R.string.arb_more_apps);

				ImageView imageClose = (ImageView) dialog.findViewById(R.id.imageClose);

				dialog.setCanceledOnTouchOutside(true);

				LinearLayout layoutAds = (LinearLayout) dialog.findViewById(R.id.layoutAds);
				LinearLayout layoutBackAds = (LinearLayout) dialog.findViewById(R.id.layoutBackAds);

				TextView textName = (TextView) dialog.findViewById(R.id.textName);
				ImageView imageAds = (ImageView) dialog.findViewById(R.id.imageAds);

				textName.setText(more.name);
				imageAds.setImageBitmap(more.bmp);

				// The package is kept in the view tag so the click listener can read it from the
				// clicked view.
				layoutAds.setTag(more.packageName);
				layoutBackAds.setBackgroundColor(ArbConvert.getColorHexTrans(more.color));

				layoutAds.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View view) {
						try {
							String packageName = (String) view.getTag();
							// An empty package only closes the dialog; otherwise the app is opened
							// and then the dialog is dismissed.
							if (!packageName.equals("")) ArbInternet.openApp(act, packageName);
					        dialog.dismiss();
						} catch (Exception error) {
							ArbGlobal.addError(Error014, error);
						}
			        }
			     });

				imageClose.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View view) {
				        dialog.dismiss();
			        }
			     });

				dialog.show();

			} catch (Exception error) {
				ArbGlobal.addError(Error005, error);

	    	}
		}

	//----------------------------------------------------------------------------------------------
	// Sync methods
	//----------------------------------------------------------------------------------------------

		/**
		 * control sync text
		 *
		 */
		private void syncText() {
			try {
				Calendar calendar = Calendar.getInstance();
				int YEAR = calendar.get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, and saveInfoSync stores the same value, so both
				// sides compare alike.
				int MONTH = calendar.get(Calendar.MONTH);

				int countRow = con.getCount(tableName, "");

				// The cache counts as fresh only when rows exist and the year and month saved by
				// the last sync match the current ones; then no network call is made.
				if (countRow != 0 && getValueInt("YEAR", 0) == YEAR && getValueInt("MONTH", 0) == MONTH) {
					showAds();
					return;
				}
			} catch (Exception error) {
				ArbGlobal.addError(Error006, error);
			}

			// Reached when the cache is stale or empty, or when the check above threw; network
			// work runs off the calling thread.
			Thread thread = new Thread() {
				public void run() {
					try {
						boolean networkAvailable = ArbInternet.isNetworkAvailable(act);
						if (!networkAvailable)  {
							ArbGlobal.addMes("NetworkAvailable: " + "false");
							// With no network the cached rows are kept but not shown.
							return;
						}

						ArbGlobal.addMes("NetworkAvailable: " + "true");

						syncTextWeb();
						// Runs even when the sync stored nothing; showAds then finds no rows and
						// does nothing.
						showAds();
					} catch (Exception error) {
						ArbGlobal.addError(Error007, error);
					}
				}
			};

			thread.start();
		}

		//------------------------------------------------------------------------------------------

		/**
		 * sync text web
		 *
		 */
		private void syncTextWeb() {
			ArbGlobal.addMes("syncTextWeb");
			try {
				String params = "ty=" + typePage + "&hl=" + langCode;

				String t = ArbInternet.getURL(connectionURL, params, false);
				if (!t.trim().equals("")) {
					// The reply begins with a version token ended by a semicolon; if there is
					// none, f is -1, substring throws, and the catch empties Data.
					int f = t.indexOf(";");

					String versionCode = t.substring(0, f);
					t = t.substring(f + 1, t.length());

					ArbGlobal.addMes("versionCode: " + versionCode);

					// A first token that does not contain the text versionCode is not treated as a
					// valid reply, and the cache is left untouched.
					if (!versionCode.contains("versionCode"))  return;

					// Same version as last time: only the sync date is refreshed, so the cached
					// rows stay and the next run in this month skips the download.
					if (versionCode.equals(getValueStr("versionCode", ""))) {
						saveInfoSync(versionCode);
						return;
					}

					// Old ads are removed before the new list is parsed, so a failure later in
					// parsing leaves the table empty or partly filled.
					con.execSQL("delete from Data");

					int iAdd = 0;
					int index = 0;
					// Each remaining row ends in a semicolon; the loop stops when no semicolon is
					// left or the next one is the first character.
					while (t.indexOf(";") > 0) {
						f = t.indexOf(";");
						String rowAds = t.substring(0, f);
						t = t.substring(f + 1, t.length());

						if (!rowAds.equals("")) {
							// A row needs nameEn, nameAr, package and color, each followed by a
							// comma; a missing comma makes substring throw and sends control to
							// the catch, which empties Data.
							f = rowAds.indexOf(",");
							String nameEn = rowAds.substring(0, f);
							rowAds = rowAds.substring(f + 1, rowAds.length());

							f = rowAds.indexOf(",");
							String nameAr = rowAds.substring(0, f);
							rowAds = rowAds.substring(f + 1, rowAds.length());

							f = rowAds.indexOf(",");
							String pakeageName = rowAds.substring(0, f);
							rowAds = rowAds.substring(f + 1, rowAds.length());

							f = rowAds.indexOf(",");
							String strColor = rowAds.substring(0, f);
							// A color field that is not a number falls back to the same default as
							// TRowMore.color.
							int color = ArbConvert.StrToInt(strColor, -8883084);

							if (!pakeageName.equals("")) {
								// The image name is everything after the second dot, for example
								// com.sample.puzzle gives puzzle; with only one dot f is -1 and
								// the whole package name is used.
								f = pakeageName.indexOf(".", pakeageName.indexOf(".") + 1);
								String imageName = pakeageName.substring(f + 1, pakeageName.length());

								Bitmap image = downloadImage(imageName);
								// Rows whose image fails to download or decode are not stored.
								if (image != null) {
									String sql = 	" insert into Data (NameEn, NameAr, Package, Color, ImageName, Image) " + 
													" values " + 
													" (?, ?, ?, ?, ?, ?) ";
									ArbDbStatement iss = con.compileStatement(sql);

									iss.bindStr  (1, nameEn);
									iss.bindStr  (2, nameAr);
									iss.bindStr  (3, pakeageName);
									iss.bindInt  (4, color);
									iss.bindStr  (5, imageName);
									iss.bindBitmap  (6, image);

									iss.executeInsert();

									iAdd++;
								}
							}
						}

						index++;
						// Stops after 1001 rows without calling saveInfoSync, so the next run
						// downloads the list again.
						if (index > 1000) return;
					}

					// The version and date are saved only when at least one ad was stored, so an
					// empty result is retried on the next run.
					if (iAdd != 0) saveInfoSync(versionCode);
				}
			} catch (Exception error) {
				ArbGlobal.addError(Error008, error);

				try {
					// Clears partial rows so the cache never keeps a list built from a reply that
					// failed to parse.
					con.execSQL("delete from Data");
				} catch (Exception err) {
					ArbGlobal.addError(Error009, err);
				}
			}
		}

		//------------------------------------------------------------------------------------------

		/**
		 * save in options table
		 */
		private void saveInfoSync(String versionCode) {
			try {
				Calendar calendar = Calendar.getInstance();
				int YEAR = calendar.get(Calendar.YEAR);
				int MONTH = calendar.get(Calendar.MONTH);

				setValueInt("YEAR", YEAR);
				setValueInt("MONTH", MONTH);
				setValueStr("versionCode", versionCode);
			} catch (Exception error) {
				ArbGlobal.addError(Error010, error);
			}
		}
	
		//------------------------------------------------------------------------------------------

		/**
		 * check to show ads
		 * @return
		 */
		public static boolean isShowAds() {	
			try {
				// Decides from ArbGlobal.indexRunApp alone: 0 gives false, 8 gives true, and
				// multiples of 30 such as 30 or 60 give true. Zero is tested first because 0 % 30
				// is also 0.
				if (ArbGlobal.indexRunApp == 0) return false;
	
				if (ArbGlobal.indexRunApp == 8) return true;
	
				if (ArbGlobal.indexRunApp % 30 == 0) return true;
			} catch (Exception error) {
				ArbGlobal.addError(Error011, error);
			}	
			return false;
		}

		//------------------------------------------------------------------------------------------

		/**
		 * download image file
		 */
		private Bitmap downloadImage(String imageName) {
			try {
			   ArbGlobal.addMes("downloadImage: " + imageName);

			   // Images sit beside the script: the ads.php part of the endpoint is replaced by
			   // images/<name>.jpg.
			   String src = connectionURL.replace("ads.php", "images/" + imageName + ".jpg");

			   URL url = new URL(src);
			   URLConnection urlcon = url.openConnection();
			   InputStream in = urlcon.getInputStream();
			   // decodeStream gives null for data that is not a readable image, and the caller
			   // then skips that row.
			   Bitmap bmp = BitmapFactory.decodeStream(in);
			   in.close();
	
				if (bmp == null) return null;
	
			   return bmp;
		   } catch (Exception error) {
				ArbGlobal.addError(Error012, error);
		   }
		   return null;
		}

	//----------------------------------------------------------------------------------------------
	// classes
	//----------------------------------------------------------------------------------------------

		private class TRowMore {
			/**
			 * Holds one ad read by getRowMore for showAdsFull; the defaults below apply to fields
			 * a row does not set.
			 */
			public String packageName;
			public String name;
			public String imageName;
			public Bitmap bmp;
			public int imageID;
			public int color;

			public TRowMore() {
				packageName = "";
				name = "";
				imageName = "";
				color = -8883084;
				imageID = 0;
			}
		}
}
