/*
 * Wraps five database back ends (local SQLite, a socket client, a web endpoint, MySQL and MSSQL)
 * behind one object that picks its back end from the connection type passed to the constructor.
 * excute stores the connection and builds at most one back-end object. Most later methods branch
 * on typeSQL and forward to that object, returning a neutral value (false, empty text, null or 0)
 * where a back end has no such feature. Executes, queries and compiled statements also raise
 * shared counters and, when isMesCPU is set, log their SQL either to the global log or to the
 * local mesSQL buffer. The expected order is construct, then open, then queries, transactions and
 * script runners, then close; checkConnect can rebuild a dropped remote link in between.
 */
package arb.mhm.arbsqlserver;

import android.content.Context;
import android.graphics.Bitmap;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ArbDbSQL {

	/**
	 * Error codes passed as the first argument to addError or used as a prefix in addMessage text,
	 * so the log shows which spot in this class failed.
	 */
	private final String Error000 = "ArbDbSQL000";
	private final String Error001 = "ArbDbSQL001";
	private final String Error002 = "ArbDbSQL002";
	private final String Error003 = "ArbDbSQL003";
	private final String Error004 = "ArbDbSQL004";
	private final String Error005 = "ArbDbSQL005";
	private final String Error006 = "ArbDbSQL006";
	private final String Error007 = "ArbDbSQL007";
	private final String Error008 = "ArbDbSQL008";
	private final String Error010 = "ArbDbSQL010";
	private final String Error011 = "ArbDbSQL011";
	private final String Error012 = "ArbDbSQL012";
	private final String Error013 = "ArbDbSQL013";
	private final String Error014 = "ArbDbSQL014";
	private final String Error015 = "ArbDbSQL015";
	private final String Error016 = "ArbDbSQL016";
	private final String Error017 = "ArbDbSQL017";
	private final String Error018 = "ArbDbSQL018";
	private final String Error019 = "ArbDbSQL019";
	private final String Error020 = "ArbDbSQL020";

	/**
	 * Running count of execSQL, rawQuery and compileStatement calls since the last open; its
	 * current value numbers each logged SQL block. getTotalProcessor sums the per-kind counters
	 * instead of reading this field.
	 */
	public int indexProcessorTotal = 0;

	public int indexProcessorSelect = 0;
	public int indexProcessorExecute = 0;
	public int indexProcessorStatement = 0;
	public int indexProcessorQuery = 0;

	/**
	 * Transaction counters, zeroed by open and raised by transactionBegin, transactionSuccess and
	 * transactionRollback when they reach a back end; addInfoToMes prints them.
	 */
	public int indexTransactionBegin = 0;
	public int indexTransactionRollback = 0;
	public int indexTransactionSuccessful = 0;

	/**
	 * Gates all three transaction methods: while false they return at once without touching the
	 * back end, and transactionBegin reports true. excute sets it only for MySQL and MSSQL, so for
	 * the other types a caller must set this public field itself before transactions take effect.
	 */
	public boolean IsTransaction = false;

	/**
	 * Context kept from excute; executeFile and updateFile open raw resources through it, and
	 * checkConnect shows its reconnect notice with it.
	 */
	private Context activity;
	
	/**
	 * Only the field matching typeSQL is created in excute and the rest stay null, so every
	 * dispatch below must branch on typeSQL before touching one of them. rawQuery and
	 * compileStatement pass all five to the cursor or statement, which chooses by type.
	 */
	private ArbSQLite conLite;
	private ArbSQLClient conClient;
	private ArbSQLUrl conWeb;
	private ArbMySQL conMy;
	private ArbMSSQL conSQL;

	/**
	 * Copied from connection.type in excute and not changed elsewhere in this class; it decides
	 * which back-end branch each method takes.
	 */
	public ArbSQLClass.TypeSQL typeSQL;
	public ArbSQLClass.TConnection connection;

	/**
	 * When true, SQL log lines go to the shared ArbSQLGlobal log; when false they collect in
	 * mesSQL on this instance.
	 */
	private boolean isMesGeneral = true;
	/**
	 * When set, addMesSQLStart checks ArbSQLGlobal.isRunThread and writes the header with a "Not
	 * Thread" marker and a separator line if no thread is running.
	 */
	public boolean isCheckThread = false;
	/**
	 * Turns on SQL tracing in execSQL, rawQuery, compileStatement and the transaction methods;
	 * excute overwrites it from ArbDeveloper.isSql.
	 */
	public boolean isMesCPU = false;
	/**
	 * Copied into the back end on open and checked by addError; when false, errors routed through
	 * addError are not reported.
	 */
	public boolean isMesError = true;

	/**
	 * Table counted by isClosed to prove the link still answers queries; if the count query
	 * throws, every isClosed check reports the connection as closed.
	 */
	public String tableCheck = "Users";
	private String databaseName = "";

	/**
	 * Local SQL trace used when isMesGeneral is false. addMesSQL empties it once it grows past
	 * ArbSQLConst.maxMessage and only then appends, so it holds only recent lines.
	 */
	public String mesSQL = "";
	/**
	 * Batch text built by addHistorySql and sent as one piece by executeHistorySql.
	 */
	private String historySQL = "";

	/**
	 * All setup runs in excute, so both constructors share one path.
	 */
	public ArbDbSQL(Context activity, ArbSQLClass.TConnection connection, boolean isMesGeneral) {
		excute(activity, connection, isMesGeneral);
	}

	/**
	 * Builds a connection record from a bare string, used as both database and display text; the
	 * back-end type is whatever new TConnection(0) sets, because only database and text are filled
	 * here.
	 */
	public ArbDbSQL(Context activity, String ConnectionString, boolean isMesGeneral) {
		ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(0);
		connection.database = ConnectionString;
		connection.text = ConnectionString;
		databaseName = ConnectionString;
		excute(activity, connection, isMesGeneral);
	}

	public void addMessage(String mes) {
		ArbSQLGlobal.addMes(mes);
	}

	/**
	 * If isCheckThread is on and no worker thread is running, writes the marked header plus a
	 * separator and returns; otherwise writes the header unchanged.
	 */
	public void addMesSQLStart(String mes) {
		if (isCheckThread) {
			if (!ArbSQLGlobal.isRunThread()) {
				addMesSQL(mes + "**********Not Thread");
				addMesSQL(" *");
				return;
			}
		}
		
		addMesSQL(mes);
	}
	
	/**
	 * Example: with isMesGeneral false and mesSQL already longer than maxMessage, the buffer is
	 * cleared first, so after the call it holds just the new message and a newline.
	 */
	public void addMesSQL(String mes) {
		if (isMesGeneral) {
			ArbSQLGlobal.addSQL(mes);
		} else {
			if (mesSQL.length() > ArbSQLConst.maxMessage) {
				mesSQL = "";
			}
			mesSQL += mes +"\n";
		}
	}

	/**
	 * Sums the four per-kind counters; the result can differ from indexProcessorTotal, which each
	 * call raises separately.
	 */
	public int getTotalProcessor() {
		return indexProcessorSelect + indexProcessorExecute + indexProcessorStatement + indexProcessorQuery;
	}

	/**
	 * Connection, isMesCPU, databaseName, isMesGeneral and activity are stored before the back end
	 * is built. Each network back end receives the password after ArbSQLGlobal.decrypt, while
	 * SQLite gets only the database value. A type that matches no branch leaves every back end
	 * null with typeSQL set, so later dispatches fall through to their default results.
	 */
	public void excute(Context activity, ArbSQLClass.TConnection connection, boolean isMesGeneral) {
		addMessage("ArbDbSQL: Start");
		this.connection = connection;
		isMesCPU = ArbDeveloper.isSql;
		databaseName = connection.database;
		this.isMesGeneral = isMesGeneral;
		this.activity = activity;

		typeSQL = connection.type;
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			addMessage("ArbDbSQL: SQLite");
			conLite = new ArbSQLite(activity, connection.database);
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			addMessage("ArbDbSQL: ClientSQL");
			conClient = new ArbSQLClient(activity, connection.server, connection.database,
					connection.username,ArbSQLGlobal.decrypt(connection.password),
					connection.port, connection.timeout);
            // The socket client's operation requests and close notices are forwarded to this
            // object's hooks, so callers register once on ArbDbSQL through setOnGetOperation and
            // setOnClientClose.
            conClient.setOnGetOperation(new ArbSQLClient.OnGetOperation() {
                @Override
                public String onGetOperation(String operation, String param) {
                    return setGetOperation(operation, param);
                }
            });
			conClient.setOnClientClose(new ArbSQLClient.OnClientClose() {
                @Override
                public void onClientClose() {
                    setClientClose();
                }
            });
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			addMessage("ArbDbSQL: WebSQL");
			conWeb = new ArbSQLUrl(activity, connection.server, connection.database,
					connection.username, ArbSQLGlobal.decrypt(connection.password),
					connection.port, connection.timeout, connection.isStartSSL, connection.fileName);
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			addMessage("ArbDbSQL: Mysql");
			conMy = new ArbMySQL(activity, connection.server, connection.database, connection.username,
					ArbSQLGlobal.decrypt(connection.password), connection.port, connection.timeout);
			// The server engines start with transactions enabled; see IsTransaction.
			IsTransaction = true;
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			addMessage("ArbDbSQL: MSSQL");
			conSQL = new ArbMSSQL(activity, connection.server, connection.database, connection.username,
					ArbSQLGlobal.decrypt(connection.password), connection.port, connection.timeout);
			IsTransaction = true;
		}
	}

	/*!
	Open Connection
	 */
	public boolean open() {
		// Every counter restarts at zero on each open, so a reopened connection reports only its
		// own activity.
		indexProcessorTotal = 0;
		indexProcessorSelect = 0;
		indexProcessorExecute = 0;
		indexProcessorStatement = 0;
		indexProcessorQuery = 0;
		indexTransactionBegin = 0;
		indexTransactionRollback = 0;
		indexTransactionSuccessful = 0;

		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			// isMesError is pushed into the back end before opening, so failures during open
			// already follow the caller's setting; set isMesError before calling open.
			conLite.isMesError = isMesError;
			return conLite.open();
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			conClient.isMesError = isMesError;
			return conClient.open();
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			conWeb.isMesError = isMesError;
			return conWeb.open();
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			conMy.isMesError = isMesError;
			return conMy.open();
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			conSQL.isMesError = isMesError;
			return conSQL.open();
		}

		return false;
	}

	/*!
	If Connected to Server
	 */
	public boolean isContact() {
		// Reads the back end's isContact flag as last set by that back end, without sending a
		// query; an unknown type gives false.
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			return conLite.isContact;
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			return conClient.isContact;
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			return conWeb.isContact;
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			return conMy.isContact;
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			return conSQL.isContact;
		}

		return false;
	}

	/*!
	 Check If Options Exists
	 */
	public boolean checkOptionsExists() throws Exception {
		// Looks for the table under both capitalisations, so either spelling counts as present.
		return checkTableExists("Options", "options");
	}

	/**
	 * Builds a catalogue query for the engine: sqlite_master for SQLite and the socket client,
	 * information_schema.tables for the rest. The names are placed into the SQL text as given.
	 * Example: checkTableExists("Options", "options") on MySQL returns true if either name is
	 * listed and logs the first name returned with ":Found".
	 */
	public boolean checkTableExists(String tableMain, String tableSecondary) throws Exception {
		String strSQL = "";

		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			strSQL = "SELECT name as Name FROM sqlite_master WHERE type='table' and " +
					"(name='" + tableMain + "' or name='" + tableSecondary +"')";
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			strSQL = "SELECT name as Name FROM sqlite_master WHERE type='table' and " +
					"(name='" + tableMain + "' or name='" + tableSecondary +"')";
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			strSQL = "SELECT table_name as Name FROM information_schema.tables where " +
					"(table_name='" + tableMain + "' or table_name='" + tableSecondary +"')";
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			strSQL = "SELECT table_name as Name FROM information_schema.tables where " +
					"(table_name='" + tableMain + "' or table_name='" + tableSecondary +"')";
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			strSQL = "SELECT TABLE_NAME as Name FROM INFORMATION_SCHEMA.TABLES WHERE " +
					"(TABLE_NAME = '" + tableMain + "' or TABLE_NAME = '" + tableSecondary +"')";
		}

		String tmp = getValueSQL(strSQL, "Name", "");

		// An empty result counts as missing, whether no row came back or the Name value was empty.
		if (tmp.equals("")) {
			ArbGlobal.addMes(tableMain +  ":Not Found");
			return false;
		} else {
			ArbGlobal.addMes(tmp + ":Found");
			return true;
		}
	}

	/*!
	SELECT [FieldName], [ID] FROM [table] WHERE [FieldID] = [ID]
	@param _strSQL SQL String
	@param _strFieldName Field Name
	@return Value
	 */
	public String getValueSQL(String _strSQL, String _strFieldName, String _strDefault) throws Exception {
		// Reads only the first row; on an empty result moveToFirst leaves the cursor after the
		// last row, which returns the default. The cursor is closed in finally whether the read
		// returns or throws, and query errors propagate to the caller.
		ArbDbCursor query = null;

		try {
			query = rawQuery(_strSQL);
			query.moveToFirst();

			if (query.isAfterLast()) {
				return _strDefault;
			} else {
				return query.getStr(_strFieldName);
			}
		} finally {
			if (query != null) {
				query.close();
				query = null;
			}
		}
	}

	/*!
	Execute sql command
	@param _strSQL sql command
	*/
	public void execSQL(String _strSQL) throws Exception {
		// Blank or whitespace-only text returns before any counter changes; a null argument throws
		// here.
		if (_strSQL.trim().equals("")) {
			return;
		}

		// Both counters rise before the back end runs, so a failing statement still counts.
		indexProcessorExecute++;
		indexProcessorTotal++;
		
		// The header number is indexProcessorTotal, which rawQuery and compileStatement share, so
		// trace entries from all three form one sequence.
		if (isMesCPU) {
			addMesSQLStart("------------execSQL: " + Integer.toString(indexProcessorTotal));
			addMesSQL(_strSQL);
			addMesSQL("------------------------------------");
		}
		
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            conLite.execSQL(_strSQL);
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            conClient.execSQL(_strSQL);
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            conWeb.execSQL(_strSQL);
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            conMy.execSQL(_strSQL);
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            conSQL.execSQL(_strSQL);
        }
	}

	/*!
	Begin add SQL
	 */
	public void clearHistorySql() {
		historySQL = "";
	}

	/*!
	Add SQL statment
	@param _strSQL SQL statment
	 */
	public void addHistorySql(String _strSQL) {
		// Each statement gets a trailing semicolon; example: after clearHistorySql, adding "A" and
		// then "B" leaves "A;B;".
		historySQL = historySQL + _strSQL;
		historySQL = historySQL + ";";
	}

	/*!
	Execute all SQL statment in one process
	 */
	public boolean executeHistorySql() throws Exception {
		// Only the web back end accepts a batch; every other type returns false without running
		// anything, and the call does not clear historySQL.
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			return false;
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			return false;
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			return conWeb.executeHistorySql(historySQL);
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			return false;
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			return false;
		}

		return false;
	}

	/*!
	Sum two fields
	 */
	public String sumFieldString(String PullFirst, String PullLast) {
		// Example with "FirstName" and "LastName": SQLite and the socket client give "FirstName ||
		// LastName", Web and MySQL give " CONCAT(FirstName, LastName) ", and MSSQL gives "
		// FirstName + LastName ". An unknown type yields an empty string.
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			return PullFirst + " || " + PullLast;
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			return PullFirst + " || " + PullLast;
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			return " CONCAT(" + PullFirst + ", " + PullLast + ") ";
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			return " CONCAT(" + PullFirst + ", " + PullLast + ") ";
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			return " " + PullFirst + " + " + PullLast + " ";
		}

		return "";
	}

	/*!
	Sum three fields
	 */
	public String sumFieldString(String PullFirst, String PullSecond, String PullLast) {
		// Same mapping per engine as the two-argument form, with three operands.
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			return PullFirst + " || " + PullSecond + " || " + PullLast;
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			return PullFirst + " || " + PullSecond + " || " + PullLast;
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			return " CONCAT(" + PullFirst + ", " + PullSecond + ", " + PullLast + ") ";
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			return " CONCAT(" + PullFirst + ", " + PullSecond + ", " + PullLast + ") ";
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			return " " + PullFirst + " + " + PullSecond + " + " + PullLast + " ";
		}

		return "";
	}

	/*!
	Convert field to string on MSSQL
	 */
	public String convertToStr(String PullFirst) {

		// Only MSSQL wraps the expression, so "ID" becomes "CONVERT(varchar, ID)"; other engines
		// get the text back unchanged.
		if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			return "CONVERT(varchar, " + PullFirst + ")";
		}

		return PullFirst;
	}

	/*!
	If Connection Closed or the check table can not be read
	 */
	private boolean isClosed() {
		// Two-stage test: first the back end's own closed flag, then a Count(*) on tableCheck. The
		// default "-1" and the StrToInt fallback of -1 both turn a missing row or an unparseable
		// count into a negative number, which reads as closed. Any exception, including a failing
		// query, also returns true.
		try {
			boolean isConClosed;
			if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
				isConClosed = conLite.isClosed();
			} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
				isConClosed = conClient.isClosed();
			} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
				isConClosed = conWeb.isClosed();
			} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
				isConClosed = conMy.isClosed();
			} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				isConClosed = conSQL.isClosed();
			} else {
				isConClosed = true;
			}

			if (isConClosed) {
				return true;
			}

			return ArbConvert.StrToInt(getValueSQL("select Count(*) as Num from " + tableCheck, "Num", "-1"), -1) < 0;
		} catch (Exception e) {
			addError(Error010, e, "");
			return true;
		}
	}

	/*!
	Reconnect the server
	 */
	private boolean reconnect() {
		// Delegates to the back end; an unknown type reports failure.
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			return conLite.reconnect();
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			return conClient.reconnect();
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			return conWeb.reconnect();
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			return conMy.reconnect();
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			return conSQL.reconnect();
		} else {
			return false;
		}
	}

	/*!
	Check Connection to the server
	 */
	public boolean checkConnect() {
		// SQLite is local, so it is always reported as connected with no check.
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			return true;
		}
		
		try {
			if (isClosed()) {
				// A closed link is torn down before reconnecting, with a one-second pause on each
				// side of reconnect, so this path blocks the calling thread for at least two
				// seconds.
				ArbSQLGlobal.showMesC(activity, R.string.arb_connect_again);
				addMessage("Connect again SQL Client");

				if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
					conClient.closeClient();
				} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
					conWeb.closeClient();
				} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
					conMy.closeClient();
				} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
					conSQL.closeClient();
				}

				addMessage("Reconnect02");
				ArbGlobal.sleepThread(1000L, "reconnect");
				addMessage("Reconnect03");

				boolean isreconnect = reconnect();

				addMessage("Reconnect04");
				ArbGlobal.sleepThread(1000L, "reconnect");
				addMessage("Reconnect05");

				// A successful reconnect is not enough on its own: isClosed runs again, including
				// the tableCheck query, and its answer decides the result.
				if (isreconnect) {
					return !isClosed();
				}

				return false;

			} else {
				return true;
			}
		} catch (Exception e) {
			addError(Error011, e, "");
			return false;
		}
	}

	/*!
	Version of database
	@return int Version
	 */
	public int getVersion() {
		// Only the web back end reports a version; every other type returns 0.
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			return 0;
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			return 0;
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			return conWeb.getVersion();
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			return 0;
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			return 0;
		}

		return 0;
	}

	/*!
	Get Ip of server
	@return String IP
	 */
	public String getIP() {
		// Only the web back end reports a server address; other types return an empty string.
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			return "";
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			return "";
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			return conWeb.getIP();
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			return "";
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			return "";
		}

		return "";
	}

	/*!
	Current Time in server
	@return string Current Time
	 */
	public String getDateTime() {
		// Server time comes only from the web back end; other types return an empty string.
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			return "";
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			return "";
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			return conWeb.getDateTime();
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			return "";
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			return "";
		}

		return "";
	}

	/*!
	Update Table of Images in Server
	@param _pathBackup PathBackup Option
	@param _isDelete True Delete Not Found
	@return boolean Successful
	 */
	public boolean updateImages(String _pathBackup, boolean _isDelete) {
		// Only the web back end performs the image table update; all others return false.
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			return false;
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			return false;
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			return conWeb.updateImages(_pathBackup, _isDelete);
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			return false;
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			return false;
		}

		return false;
	}

	/*!
	SELECT [ID] FROM [table] WHERE [FieldID] = [ID]
	@param _strTable Table
	@param _strField Field
	@param _strWhere Where
	@param _strDefault Default
	@return Value
	 */
	public String getValue(String _strTable, String _strField, String _strWhere, String _strDefault) throws Exception {
		// MSSQL limits the result with Top 1 after select, and the other engines with a trailing
		// limit 1. Example: getValue("Users", "Name", "ID=5", "") runs " select  Top 1 Name from
		// Users where ID=5" on MSSQL and " select Name from Users where ID=5 limit 1 " elsewhere.
		// An empty where argument leaves out the where keyword, and the same field text is passed
		// to getValueSQL as the column name to read.
		String strSQL = "";
		if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			strSQL = " select ";
			strSQL += " Top 1 ";
		} else {
			strSQL = " select ";
		}
		
		strSQL += _strField + " from " + _strTable;
		
		if (!_strWhere.equals("")) {
			strSQL += " where " + _strWhere;
		}
		
		if (typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
			strSQL += " limit 1 ";
		}
		
		return getValueSQL(strSQL, _strField, _strDefault);
	}

	/*!
	SELECT [ID] FROM [table] WHERE [FieldID] = [ID]
	@param _strTable Table
	@param _strField Field
	@param _strWhere Where
	@param _strDefault Default
	@return Value
	 */
	public String getValueStr(String _strTable, String _strField, String _strWhere, String _strDefault) throws Exception {
		return getValue(_strTable, _strField, _strWhere, _strDefault);
	}

	/*!
    SELECT [ID] FROM [table] WHERE [FieldID] = [ID]
    @param _strTable Table
    @param _strField Field
    @param _strWhere Where
    @return Value
     */
	public String getValueGuid(String _strTable, String _strField, String _strWhere) throws Exception {
		// The default when no row matches is ArbSQLGlobal.nullGUID rather than an empty string.
		return getValue(_strTable, _strField, _strWhere, ArbSQLGlobal.nullGUID);
	}

	/*!
	SELECT [ID] FROM [table] WHERE [FieldID] = [ID]
	@param _strTable Table
	@param _strField Field
	@param _strWhere Where
	@return Value
	 */
	public int getValueInt(String _strTable, String _strField, String _strWhere, int _strDefault) throws Exception {
		// An empty string stands for both "no row" and an empty value, and both return the
		// default. Text that makes StrToInt throw also returns the default, after it is logged
		// under Error001.
		String nValue = getValue(_strTable, _strField, _strWhere, "");
		
		if (nValue.equals("")) {
			return _strDefault;
		} else {
			try {
                return ArbConvert.StrToInt(nValue);
			} catch (Exception e) {
                addMessage(Error001 + ": " + e.getMessage());
				return _strDefault;
			}
		}
	}

	/*!
	SELECT Max(FieldID) AS Num FROM table WHERE FieldID = ID
	@param _strTable Table
	@param _strField Field
	@param _strWhere FieldID = ID
	@return Maximum Number
	 */
	public int getValueMax(String _strTable, String _strField, String _strWhere) throws Exception {
		// Example: getValueMax("Orders", "No", "") runs " select Max(No) as Num from Orders"; when
		// no row comes back, the default "0" parses to 0. Parsing errors propagate to the caller.
		String strSQL = " select Max(" + _strField + ") as Num from " + _strTable;

		if (!_strWhere.equals("")) {
			strSQL += " where " + _strWhere;
		}

		String tmp = getValueSQL(strSQL, "Num","0");

        return ArbConvert.StrToInt(tmp);
	}

	/*!
	Count of all Recourds
	@param _strTable Table
	@return Number of Records
	*/
	public int getCount(String _strTable) throws Exception {
		return getCount(_strTable, "");
	}

	/*!
	Count of all Recourds
	@param _strTable Table
	@param _strWhere Options
	@return Number of Records
	*/
	public int getCount(String _strTable, String _strWhere) throws Exception {
		// Example: getCount("Users", "Active=1") runs " select Count(*) as Num from Users where
		// Active=1"; if no row comes back the result is 0.
		String strSQL = " select Count(*) as Num from " + _strTable;

		if (!_strWhere.equals("")) {
			strSQL += " where " + _strWhere;
		}

		return getIntSQL(strSQL,"Num",0);
	}

	/*!
	SELECT [ID] FROM [table] WHERE [FieldID] = [ID]
	@param _strTable Table
	@param _strField Field
	@param _strWhere Where
	@return Value
	*/
	public boolean getValueBool(String _strTable, String _strField, String _strWhere, boolean _strDefault) throws Exception {
        // With no row, an empty string goes straight to StrToBool; the default is used only when
        // StrToBool throws, and that is logged under Error002.
        String strValueTmp = getValue(_strTable, _strField, _strWhere, "");

		try {
            return ArbConvert.StrToBool(strValueTmp);
		} catch (Exception e) {
            addMessage(Error002 + ": " + e.getMessage());
            return _strDefault;
		}
	}

	/*!
	SELECT [ID] FROM [table] WHERE [FieldID] = [ID]
	@param _strTable Table
	@param _strField Field
	@param _strWhere Where
	@return Value
	 */
	public double getValueDouble(String _strTable, String _strField, String _strWhere, double _strDefault) throws Exception {
		// Builds the same single-row select as getValue but reads the column as a double through
		// getDoubleSQL.
		String strSQL = "";
		if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			strSQL = " select ";
			strSQL += " Top 1 ";
		} else {
			strSQL = " select ";
		}
		
		strSQL += _strField + " from " + _strTable;
		
		if (!_strWhere.equals("")) {
			strSQL += " where " + _strWhere;
		}
		
		if (typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
			strSQL += " limit 1 ";
		}
		
		return getDoubleSQL(strSQL, _strField, _strDefault);
	}

	/*!
	SELECT [ID] FROM [table] WHERE [FieldID] = [ID]
	@param _strSQL SQL String
	@param _strFieldName Field Name
	@param _strDefault Default Value
	@return Value
	 */
	public boolean getBoolSQL(String _strSQL, String _strFieldName, boolean _strDefault) throws Exception {
        // The boolean default travels as text ("true" or "false" from Boolean.toString) and is
        // parsed back by StrToBool when no row is found.
        String tmp = getValueSQL(_strSQL,_strFieldName, Boolean.toString(_strDefault));
        return ArbConvert.StrToBool(tmp);
	}

	/*!
	SELECT [ID] FROM [table] WHERE [FieldID] = [ID]
	@param _strSQL SQL String
	@param _strFieldName Field Name
	@param _strDefault Default Value
	@return Value
	 */
	public int getIntSQL(String _strSQL, String _strFieldName, int _strDefault) throws Exception {
        // The default makes the same round trip for ints: it becomes decimal text and is parsed
        // back when no row is found.
        String tmp = getValueSQL(_strSQL,_strFieldName, Integer.toString(_strDefault));
        return ArbConvert.StrToInt(tmp);
	}

	/*!
	SELECT [ID] FROM [table] WHERE [FieldID] = [ID]
	@param _strSQL SQL String
	@param _strFieldName Field Name
	@param _strDefault Default Value
	@return Value
	 */
	public double getDoubleSQL(String _strSQL, String _strFieldName, double _strDefault) throws Exception {
		// Mirrors getValueSQL but reads the column with getDouble; when no row comes back, the
		// default is returned directly without conversion.
		ArbDbCursor query = null;

		try {
            query = rawQuery(_strSQL);
			query.moveToFirst();

			if (query.isAfterLast()) {
				return _strDefault;
			} else {
				return query.getDouble(_strFieldName);
			}
		} finally {
			if (query != null) {
				query.close();
				query = null;
			}
		}
	}

	/*!
	Amended Line
	@param lineSQL Line
	@param typeFile Type Convert
	@return Line Amended
	 */
	private String curructLine(String lineSQL, ArbSQLClass.ConvertFile typeFile) {
		// Rewrites one line of an MSSQL script by plain, case-sensitive text replacement. Both
		// conversions blank the collation clause, replace GETDATE() with a fixed date literal, map
		// nvarchar to varchar, turn image and varbinary(Max) data columns into BLOB, and replace
		// "0x0" with ArbSQLGlobal.nullGUID. Any ConvertFile value other than the two handled here
		// returns the line unchanged.
		String line = lineSQL;
		if (typeFile == ArbSQLClass.ConvertFile.MssqlToSqlite) {
			line = line.replace("COLLATE ARABIC_CI_AI", " ");
			line = line.replace("GETDATE()", " '2000-01-01 00:00:00' ");
			line = line.replace("nvarchar", "varchar");
			line = line.replace("Data image NULL", "Data BLOB NULL");
			line = line.replace("Logo image NULL", "Logo BLOB NULL");
			line = line.replace("Data varbinary(Max) NULL", "Data BLOB NULL");
			
			line = line.replace("0x0", ArbSQLGlobal.nullGUID);
			// An inline foreign key is cut off and replaced by a comma; example: "CustID int
			// FOREIGN KEY REFERENCES Customers(ID)," becomes "CustID int  ,". A match at position
			// 0 is left alone because the test is greater than zero.
			int _pos = line.indexOf("FOREIGN KEY REFERENCES");
			if (_pos > 0) {
				line = line.substring(0, _pos) + " ,";
			}
			
			// Separate ALTER TABLE ... ADD FOREIGN KEY lines and conditional "if ((select count(*)
			// from" lines become empty, so they add nothing to the command.
			if (line.contains("ALTER TABLE") && line.contains("ADD FOREIGN KEY")) {
				line = "";
			}

			if (line.contains("if ((select count(*) from")) {
				line = "";
			}

		} else if (typeFile == ArbSQLClass.ConvertFile.MssqlToMySQL) {
			line = line.replace("COLLATE ARABIC_CI_AI", " ");
			line = line.replace("GETDATE()", " '2000-01-01 00:00:00' ");
			line = line.replace("nvarchar", "varchar");
			// MySQL has no uniqueidentifier type, so GUID columns become 36-character varchar and
			// the ROWGUIDCOL word is blanked.
			line = line.replace("uniqueidentifier", "varchar(36)");
			line = line.replace("ROWGUIDCOL", " ");
			line = line.replace("Data image NULL", "Data BLOB NULL");
			line = line.replace("Logo image NULL", "Logo BLOB NULL");
			line = line.replace("Data varbinary(Max) NULL", "Data BLOB NULL");
			
			line = line.replace("0x0", ArbSQLGlobal.nullGUID);
			// Same foreign key truncation and whole-line removals as the SQLite branch.
			int _pos = line.indexOf("FOREIGN KEY REFERENCES");
			if (_pos > 0) {
				line = line.substring(0, _pos) + " ,";
			}

			if (line.contains("ALTER TABLE") && line.contains("ADD FOREIGN KEY")) {
				line = "";
			}
			
			if (line.contains("if ((select count(*) from")) {
				line = "";
			}
		}
		
		return line;
	}

	/*!
	Execute File file.sql
	@param resource raw resource file
	@param typeFile Type Convert
	@return Successful
	 */
	public boolean executeFile(int resource, ArbSQLClass.ConvertFile typeFile) {
		// Reads a raw resource line by line. A line exactly equal to "GO" ends a command, which is
		// trimmed with ArbConvert.trimAll and executed; each other line passes through curructLine
		// and is appended after a newline. A failing command is reported under Error012 and the
		// loop continues, so only an error while reading the resource makes the result false.
		boolean isSuccessful = false;
		try {
			InputStream input_file = activity.getResources().openRawResource(resource);
			BufferedReader rd = new BufferedReader(new InputStreamReader(input_file));

			String command = "";

			while (true) {
				String line = rd.readLine();
				if (line == null) {
					break;
				} else if (line.equals("GO")) {

					// For MySQL targets, a command containing lowercase "create table" gets an
					// InnoDB and utf8 table option appended; the test is case-sensitive, so
					// "CREATE TABLE" is left as it is.
					if (typeFile == ArbSQLClass.ConvertFile.MssqlToMySQL) {
						if (command.contains("create table")) {
							command = command + " ENGINE=InnoDB DEFAULT CHARSET=utf8; ";
						}
					}
					
					try {
						execSQL(ArbConvert.trimAll(command));
					} catch (Exception e) {
						addError(Error012, e, command);
					}
					command = "";
				} else {
					line = curructLine(line, typeFile);
					
					command = command + "\n" + line;
				}
			}
			
            input_file.close();
			rd.close();
			isSuccessful = true;
			
		} catch (Exception e) {
			addMessage(Error004 + ": " + e.getMessage());
			isSuccessful = false;
            e.printStackTrace();
		}

		return isSuccessful;
	}

	/*!
	Execute File string
	@param _fileSQL sql file string
	@return Successful
	 */
	public boolean executeFileStr(String _fileSQL) {
		// Splits the text at each "\n" and treats a line exactly equal to "GO" as the end of a
		// command; no curructLine conversion is applied here. Failures of single commands are
		// reported under Error013 to Error015 without stopping the run.
		boolean isSuccessful = false;
		try {
			String file_input = _fileSQL;

			String command = "";

			while (file_input.indexOf("\n") >= 0) {
				int _pos = file_input.indexOf("\n");
				String line = file_input.substring(0, _pos) + "";
				file_input = file_input.substring(_pos + 1, file_input.length());

				if (line.equals("GO")) {
					try {
						execSQL(command);

					} catch (Exception e) {
						addError(Error013, e, command);
					}

					command = "";
				} else {
					// Lines are joined with a line break, as in executeFile.
					command = command + "\n" + line;
				}
			}

			// Lines collected after the last GO that still ended with a newline run here. Example:
			// "a\nb\n" leaves the loop with command "\na\nb", which runs once, and file_input is
			// then empty.
			if (!command.equals("")) {
				try {
					execSQL(command);
				} catch (Exception e) {				
					addError(Error014, e, command);
				}
			}
			
			// Text after the final newline was never split off, so it runs as a command of its own
			// unless it is blank or a closing GO. Example: "a\nGO\nb" runs "\na" at the GO and
			// then "b" here.
			command = file_input.trim();
			if (!command.equals("") && !command.equals("GO")) {
				try {
					execSQL(command);
				} catch (Exception e) {					
					addError(Error015, e, command);
				}
			}

			isSuccessful = true;
		} catch (Exception e) {
			addMessage(Error005 + ": " + e.getMessage());
			isSuccessful = false;
		}

		return isSuccessful;

	}

	/*!
	Database Update File (update.sql)
	@param resource update.sql file
	@param version Current version
	@param typeFile Type Convert
	@param isNotSyncExecute On SQLite, skip blocks between --NotSync_Begin and --NotSync_End
	@return Successful
	 */
	public boolean updateFile(int resource, int version, ArbSQLClass.ConvertFile typeFile, boolean isNotSyncExecute) {
		// Update scripts hold sections headed by version lines that start with "//" and a number,
		// and "GO" lines end commands. Sections are skipped until a version greater than the
		// version argument appears; from then on every command through the end of the file runs.
		// An IOException from the resource reader returns false, while single command failures are
		// only reported under Error016.
		boolean isSuccessful = false;
		boolean isCanRead = false;
		int nVersionOfFile = 0;
		try {
			addMessage("updateFile: "+Integer.toString(version));
			InputStream input_file = activity.getResources().openRawResource(resource);
			BufferedReader rd = new BufferedReader(new InputStreamReader(input_file));

			String command = "";
			isSuccessful = true;

			boolean isMSSQL = false;
			boolean isNotSync = false;

			while (true) {
				String line = rd.readLine();
				if (line == null) {
					break;
				}

				// Lines are trimmed first, so markers, "GO" and version lines match even when
				// indented.
				line = line.trim();

				// Marker lines only switch the section flags and are never added to a command.
				if (line.equals("--MSSQL_Begin")) {
					isMSSQL = true;
					continue;
				} else if (line.equals("--MSSQL_End")) {
					isMSSQL = false;
					continue;
				} else if (line.equals("--NotSync_Begin")) {
					isNotSync = true;
					continue;
				} else if (line.equals("--NotSync_End")) {
					isNotSync = false;
					continue;
				}

				if (line.equals("GO")) {
					// Before the first newer version the text is kept until the next version line
					if (!isCanRead) {
						continue;
					}

					if (typeFile == ArbSQLClass.ConvertFile.MssqlToMySQL) {
						if (command.contains("create table")) {
							command = command + " ENGINE=InnoDB DEFAULT CHARSET=utf8; ";
						}
					}

					// MSSQL-only blocks are logged instead of run on other engines. NotSync blocks
					// are logged instead of run only on SQLite when isNotSyncExecute is set.
					// Everything else is logged and executed.
					if (typeSQL != ArbSQLClass.TypeSQL.MSSQL && isMSSQL) {
						addMessage("------No MSSQL:Start");
						addMessage(command);
						addMessage("------No MSSQL:End");
					} else if (typeSQL == ArbSQLClass.TypeSQL.SQLite2 && isNotSyncExecute && isNotSync) {
						addMessage("------No NotSync:Start");
						addMessage(command);
						addMessage("------No NotSync:End");
					} else {
						addMessage("------Execute:Start");
						addMessage(command);
						addMessage("------Execute:End");
						try {
							execSQL(command);
						} catch (Exception e) {						
							addError(Error016, e, command);
						}
					}
					command = "";
				} else if (line.equals("")) {
					continue;
				} else {
					// A line starting with "//" is a version line and always discards the pending
					// command text. Before reading is enabled it is parsed: with version 5, the
					// line "//6" gives 6 > 5 and turns reading on, while "//5" keeps it off. Once
					// reading is on, later version lines are not parsed again.
					if (line.trim().indexOf("//") != 0) {
						line = curructLine(line, typeFile);

						// Lines are joined with spaces here, unlike the newlines used by
						// executeFile, and blank lines are dropped.
						command = command + " " + line + " ";
					} else {
						command = "";
						if (!isCanRead) {
							nVersionOfFile = ArbConvert.StrToInt(line.substring(2, line.length()));
							if (nVersionOfFile > version) {
								isCanRead = true;
							} else {
								isCanRead = false;
							}

							if (isCanRead) {
								addMessage("start v: "+Integer.toString(nVersionOfFile));
							}
						}
					}
				}
			}
			input_file.close();
			rd.close();
		} catch (IOException e) {
			addMessage(Error006 + ": " + e.getMessage());
			isSuccessful = false;
		}

		return isSuccessful;
	}

	/*!
	SELECT [ID] FROM [table] WHERE [FieldID] = [ID]
	@param _strSQL String SQL
	@return Query
	 */
	public ArbDbCursor rawQuery(String _strSQL) throws Exception {
		// Counters and trace come before the cursor is built; the returned ArbDbCursor gets
		// typeSQL, all five back ends and the SQL. The caller must close it, as getValueSQL does
		// in its finally block.
		indexProcessorTotal ++;
		indexProcessorQuery ++;

		if (isMesCPU) {
			addMesSQLStart("------------rawQuery: " + Integer.toString(indexProcessorTotal));
			addMesSQL(_strSQL);
			addMesSQL("------------------------------------");
		}
		
		return new ArbDbCursor(typeSQL, conLite, conMy, conSQL, conClient, conWeb, _strSQL);
	}

	/*!
	Current Recoerd
	@param _countRow Record
	@return Query
	 */
	public ArbDbCursor memoryQuery(int _countRow) throws Exception {
		// Uses the Memory type and passes the row count as text in place of SQL; no counters or
		// tracing are touched.
		return new ArbDbCursor(ArbSQLClass.TypeSQL.Memory, conLite, conMy, conSQL, conClient, conWeb, Integer.toString(_countRow));
	}

	/*!
	Return infomation of fields
	@param _nameTable Table Name
	@return ArbSQLClass.TFieldData Structure
	 */
	public ArbSQLClass.TFieldData[] getFieldTable(String _nameTable) {
		String strSQL = "";
		ArbDbCursor query = null;
		ArbSQLClass.TFieldData[] structTemp = null;
		int i = -1;

		try {
			try {
				if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
					strSQL = "pragma table_info(" + _nameTable + ")";
				} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
					strSQL = "pragma table_info(" + _nameTable + ")";
				} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
					strSQL = "show columns from " + _nameTable;
				} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
					strSQL = "show columns from " + _nameTable;
				} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
					strSQL = "SELECT COLUMN_NAME, DATA_TYPE FROM information_schema.columns WHERE table_name = '" + _nameTable + "'";
				}

				String strFieldName = "";
				String strFieldType = "";

				if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
					strFieldName = "name";
				} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
					strFieldName = "name";
				} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
					strFieldName = "Field";
				} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
					strFieldName = "Field";
				} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
					strFieldName = "COLUMN_NAME";
				}

				if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
					strFieldType = "type";
				} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
					strFieldType = "type";
				} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
					strFieldType = "Type";
				} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
					strFieldType = "Type";
				} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
					strFieldType = "DATA_TYPE";
				}

				query = rawQuery(strSQL);
				structTemp = new ArbSQLClass.TFieldData[query.getCountRow()];

				query.moveToFirst();
				while (!query.isAfterLast()) {
					String strTemp = query.getStr(strFieldType);
					i++;

					structTemp[i] = new ArbSQLClass.TFieldData();

					structTemp[i].Name = query.getStr(strFieldName);
					// String is the fallback; the checks below compare the lowercased type text
					// exactly. Examples: "int(11)" gives Integer, "varchar(38)" gives GUID,
					// "bit(1)" gives Boolean, "varchar(50)" stays String with no message, and
					// "text" stays String but logs "Not Found: text".
					structTemp[i].Type = ArbSQLClass.TypeField.String;
					structTemp[i].TypeText = strTemp;

					if (strTemp.toLowerCase().equals("int") || 
						strTemp.toLowerCase().equals("int(11)")) {
						structTemp[i].Type = ArbSQLClass.TypeField.Integer;
						
					} else if (strTemp.toLowerCase().equals("datetime")) {
						structTemp[i].Type = ArbSQLClass.TypeField.DateTime;

					} else if (strTemp.toLowerCase().equals("uniqueidentifier") ||
								strTemp.toLowerCase().equals("uniqueidentifier rowguidcol") ||
								strTemp.toLowerCase().equals("varchar(38)")) {
						structTemp[i].Type = ArbSQLClass.TypeField.GUID;

					} else if (strTemp.toLowerCase().equals("float")) {
						structTemp[i].Type = ArbSQLClass.TypeField.Double;

					} else if (strTemp.toLowerCase().equals("bit") ||
								strTemp.toLowerCase().equals("bit(1)")) {
						structTemp[i].Type = ArbSQLClass.TypeField.Boolean;

					} else if (strTemp.toLowerCase().indexOf("varchar") < 0) {
						ArbGlobal.addMes("Not Found: " + strTemp);
					}

					query.moveToNext();
				}
			} finally {
				if (query != null) {
					query.close();
					query = null;
				}
			}

		} catch (Exception e) {
			// Any failure, including one while closing the cursor, is reported under Error007 with
			// the SQL text, and null is returned instead of a partly filled array.
			addError(Error007, e, strSQL);
			return null;
		}

		return structTemp;
	}

	/**
	 * Single route for reported errors, gated by isMesError.
	 */
	private void addError(String error, Exception e, String more) {
		if (isMesError) {
			ArbSQLGlobal.addError(error, e, more);
		}
	}

	/*!
	Optimum form to write commands and insert them
	@param _strSQL String SQL
	@return ArbDbStatement
	 */
	public ArbDbStatement compileStatement(String _strSQL) throws Exception {
		// Counted and traced like rawQuery; the returned ArbDbStatement receives all five back
		// ends and chooses by typeSQL.
		indexProcessorTotal ++;
		indexProcessorStatement ++;

		if (isMesCPU) {
			addMesSQLStart("------------compileStatement: " + Integer.toString(indexProcessorTotal));
			addMesSQL(_strSQL);
			addMesSQL("------------------------------------");
		}
		
		return new ArbDbStatement(typeSQL, conLite, conMy, conSQL, conClient, conWeb, _strSQL);
	}

	/*!
	This function are Allow download Image
	@param url Image Name
	@return Image Url
	 */
	public String getImage(String url) throws Exception {
		// Only the socket client serves images here; every other type returns null.
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			return null;
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			return conClient.getImage(url);
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			return null;
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			return null;
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			return null;
		}

		return null;
	}

	/*!
	This function are executed on server
	@param operation Command
	@param data Parameters
	@return Result
	 */
	public String sendOperation(String operation, String data) throws Exception {
		// Only the socket client forwards operations to the server; every other type answers with
		// an empty string.
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			return "";
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			return conClient.sendOperation(operation, data);
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			return "";
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			return "";
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			return "";
		}

		return "";
	}

	/*!
	Backup database
	@param destFileZip Out namefile
	@param strOpen Password
	@param isPassword is Password
	@return successfull
	 */
	public boolean backupDB(File destFileZip, String strOpen, boolean isPassword) {
		// Backup is available only for the local SQLite database; server types return false.
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			return conLite.backupDB(destFileZip, strOpen, isPassword);
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			return false;
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			return false;
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			return false;
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			return false;
		}

		return false;
	}

	/*!
	Restore database
	@param sourceFileZip In Namefile
	@param strOpen Password
	@return successfull
	 */
	public boolean restoreDB(File sourceFileZip, String strOpen) {
		// Restore is likewise SQLite-only, through the back end's restoreFile.
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			return conLite.restoreFile(sourceFileZip, strOpen);
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			return false;
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			return false;
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			return false;
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			return false;
		}

		return false;
	}

	/*!
	Add a New database from a resource
	@param nRaw Resource file
	@return successfull
	 */
	public boolean exampleDB(int nRaw) {
		// Only SQLite can be seeded from a raw resource.
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			return conLite.exampleDB(nRaw);
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			return false;
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			return false;
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			return false;
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			return false;
		}

		return false;
	}

	/*!
	This function can upload Bmp
	@param bitmap Image
	@param name Image Name
	@return successfull
	 */
	public boolean uploadBmp(Bitmap bitmap, String name) {
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			return false;
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			return false;
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			// Bitmap upload goes only through the web back end.
			return conWeb.uploadBmp(bitmap, name);
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			return false;
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			return false;
		}

		return false;
	}

	/*!
	This function are Allow download Image
	@param _path Path of Image
	@param _url Url Image
	@param isSubFolder SubFolder and Capital of Name
	@return bitmap Image
	 */
	public Bitmap downloadImage(String _path, String _url, boolean isSubFolder) throws Exception {
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			return null;
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			return null;
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			// Image download goes only through the web back end; other types return null.
			return conWeb.downloadImage(_path, _url, isSubFolder);
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			return null;
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			return null;
		}

		return null;
	}

	/*!
	Search for a field in the fields of a table
	@param _strTable Name of Table
	@param _strFieldName Name of Field
	@return field found
	 */
	public boolean isFieldFound(String _strTable, String _strFieldName) {
		// Names are compared exactly, so case matters. When getFieldTable returns null, reading
		// its length throws, and the catch reports Error000 and returns false, so a lookup failure
		// reads the same as a missing field.
		try {
			ArbSQLClass.TFieldData[] arrData = getFieldTable(_strTable);
			for (int i = 0; i < arrData.length; i++) {
				if (arrData[i] != null) {
					if (arrData[i].Name.equals(_strFieldName)) {
						return true;
					}
				}
			}
			
			return false;
		} catch (Exception e) {
			addMessage(Error000 + ": " + e.getMessage());
			return false;
		}
	}

	/*!
	This function can upload files
	@param name Name of File
	@return Success
	 */
	public boolean uploadFile(String name) {
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			return false;
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			return false;
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			// File upload goes only through the web back end; other types return false.
			return conWeb.uploadFile(name);
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			return false;
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			return false;
		}

		return false;
	}

	/*!
	All Sql operations are executed
	 */
	public boolean transactionBegin() {
		// With IsTransaction false nothing starts and true is returned, so begin, success and
		// rollback can be paired the same way for every type.
		if (!IsTransaction) {
			return true;
		}
		
		try {
			if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
				// SQLite and the JDBC engines are reached through their con field. MySQL and MSSQL
				// start a transaction by turning auto-commit off, which transactionSuccess or
				// transactionRollback turns back on.
				conLite.con.beginTransaction();
				indexTransactionBegin ++;

			} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
				conClient.beginTransaction();
				indexTransactionBegin ++;

			} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
				conWeb.beginTransaction();
				indexTransactionBegin ++;

			} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
				conMy.con.setAutoCommit(false);
				indexTransactionBegin ++;

			} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				conSQL.con.setAutoCommit(false);
				indexTransactionBegin ++;

			}

			if (isMesCPU) {
				addMesSQL("*****BeginTransaction: " + indexTransactionBegin);
			}

			return true;
		} catch (Exception e) {
			addMessage("Error transactionBegin : "+e.getMessage());

			return false;
		}
	}

	/*!
	Sets the current transaction as successful
	 */
	public void transactionSuccess() throws Exception {
		// Failures here propagate to the caller, unlike in begin and rollback. SQLite marks the
		// transaction successful before ending it so that endTransaction commits, and the JDBC
		// engines commit and then restore auto-commit.
		if (!IsTransaction) {
			return;
		}
		
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			conLite.con.setTransactionSuccessful();
			conLite.con.endTransaction();
			indexTransactionSuccessful ++;

		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			conClient.setTransactionSuccessful();
			conClient.endTransaction();
			indexTransactionSuccessful ++;

		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			conWeb.setTransactionSuccessful();
			conWeb.endTransaction();
			indexTransactionSuccessful ++;

		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			conMy.con.commit();
			conMy.con.setAutoCommit(true);
			indexTransactionSuccessful ++;

		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			conSQL.con.commit();
			conSQL.con.setAutoCommit(true);
			indexTransactionSuccessful ++;

		}

		if (isMesCPU) {
			// The number logged with the commit is the begin counter.
			addMesSQL("*****Commit:" + indexTransactionBegin);
		}
    }

	/*!
	If the operation was Not successful, the commands are Not executed
	 */
	public void transactionRollback() {
		// The rollback counter rises before the back-end call, so a failing rollback still counts.
		// SQLite ends the transaction without marking it successful, which for Android's
		// SQLiteDatabase rolls it back. For MySQL and MSSQL the inner try lets auto-commit be
		// restored even when rollback fails. All errors are logged and none propagate.
		if (!IsTransaction) {
			return;
		}
		
		try {
			if (isMesCPU) {
				addMesSQL("*****Rollback:" + indexTransactionBegin);
			}


			if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
				indexTransactionRollback++;

				conLite.con.endTransaction();
			} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
				indexTransactionRollback++;

				conClient.endTransaction();
			} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
				indexTransactionRollback++;

				conWeb.endTransaction();

			} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
				indexTransactionRollback++;

				try {
					conMy.con.rollback();
				} catch (Exception e) {
					addMessage("Error transactionRollback : "+e.getMessage());
				}

				conMy.con.setAutoCommit(true);

			} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				indexTransactionRollback++;
				
				try {
					conSQL.con.rollback();
				} catch (Exception e) {
					addMessage("Error transactionRollback : "+e.getMessage());
				}

				conSQL.con.setAutoCommit(true);
			}
		} catch (Exception e) {
			addMessage("Error transactionRollback : "+e.getMessage());
		}
		
	}

	/*!
	Close SQL database
	 */
	public void close() {
		// Closes through the matching back end; every exception is swallowed, so close never
		// throws and reports nothing.
		try {
			if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
				conLite.con.close();

			} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
				conClient.closeClient();

			} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
				conWeb.close();

			} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
				conMy.con.close();

			} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				conSQL.con.close();
			}

		} catch (Exception e) {		}

	}

	/**
	 * Listener for operation requests that the socket client passes up through setGetOperation.
	 */
	public OnGetOperation mOnGetOperation;
	public interface OnGetOperation {
		String onGetOperation(String operation, String data);
	}

    public void setOnGetOperation(OnGetOperation event) {
		mOnGetOperation = event;
	}

	/**
	 * Called by the client callback wired in excute. Returns the listener's answer, or
	 * ArbSQLConst.socketError when no listener is set or the listener throws; a throw is also
	 * reported under Error003.
	 */
	public String setGetOperation(String operation, String data) {
        try {
            if (mOnGetOperation != null) {
                return mOnGetOperation.onGetOperation(operation, data);
            } else {
                return ArbSQLConst.socketError;
            }
        } catch (Exception e) {
            addError(Error003, e, "");
            return ArbSQLConst.socketError;
        }
	}

	/**
	 * Listener told when the socket client closes; while it is null, the notice is dropped.
	 */
	public OnClientClose mOnClientClose;
	public interface OnClientClose {
		void onClientClose();
	}

    public void setOnClientClose(OnClientClose event) {
		mOnClientClose = event;
	}

	public void setClientClose() {
        if (mOnClientClose != null) {
            mOnClientClose.onClientClose();
        }
	}

    /**
     * Writes the counters to the global log; errors while writing are reported under Error008.
     */
    public void addInfoToMes() {
        try {
            ArbGlobal.addMes("ProcessorTotal: " + Integer.toString(getTotalProcessor()));
            ArbGlobal.addMes("ProcessorEdit: " + Integer.toString(indexProcessorSelect));
            ArbGlobal.addMes("ProcessorExecute: " + Integer.toString(indexProcessorExecute));
            ArbGlobal.addMes("ProcessorQuery: " + Integer.toString(indexProcessorQuery));
            ArbGlobal.addMes("ProcessorSelect: " + Integer.toString(indexProcessorSelect));
            ArbGlobal.addMes("ProcessorStatement: " + Integer.toString(indexProcessorStatement));
            ArbGlobal.addMes("TransactionBegin: " + Integer.toString(indexTransactionBegin));
            ArbGlobal.addMes("TransactionSuccessful: " + Integer.toString(indexTransactionSuccessful));
            ArbGlobal.addMes("TransactionRollback: " + Integer.toString(indexTransactionRollback));
        } catch (Exception e) {
            addError(Error008, e, "");
        }
    }

    /**
     * Set from connection.database in excute; the string constructor first sets it from its
     * argument.
     */
    public String getDatabaseName() {
        return databaseName;
    }

}
