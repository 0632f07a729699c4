// Stand-in for the OpenBase server's base class of Java stored procedures: it keeps the
// parameter descriptions that a procedure gives, for OBStoredProcedure to read.
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Vector;

public abstract class OpenBaseProcedure {

	final Vector<String> paramNames = new Vector<>();
	final Vector<String> paramDescriptions = new Vector<>();
	final Vector<Integer> paramTypes = new Vector<>();

	// An input parameter.
	public void addParamDescription(String name, String description) {
		addParamDescription(name, description, DatabaseMetaData.procedureColumnIn);
	}

	// type is one of java.sql.DatabaseMetaData's procedureColumn values.
	public void addParamDescription(String name, String description, int type) {
		paramNames.addElement(name);
		paramDescriptions.addElement(description);
		paramTypes.addElement(type);
	}

	public abstract void defineParamDescription();
	public abstract String getProcedureType();
	public abstract boolean needsToBeRegistered();
	public abstract boolean requiresDatabaseConnection();
	public abstract Vector executeProcedureWithParameters(Vector params, Connection conn) throws Exception;
	public abstract void freeMemory() throws SQLException;
}
