package arb.mhm.arbsqlserver;

/**
 * Base of the remote clients (ArbSQLClient over the socket protocol, ArbSQLUrl over the web):
 * what ArbStatement hands them, the statement text ArbSQLServer.receiveStatementExecute parses.
 */
public class ArbSQLClientBase {

    public boolean statementExecuteInsert(String query) throws Exception {
        return statementLog("statementExecuteInsert", query);
    }

    public boolean statementExecute(String query) throws Exception {
        return statementLog("statementExecute", query);
    }

    private boolean statementLog(String kind, String query) throws Exception {
        if (query.indexOf(";") <= 0)
            throw new Exception(kind + ": no SQL");
        ArbSQLGlobal.addSQL(kind + ": " + query.substring(0, query.indexOf(";")));
        return true;
    }
}
