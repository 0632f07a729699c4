// Stand-in for the OpenBase server's stored procedure support. Its main does the server's part
// for one call: OBStoredProcedure ProcedureClass inputParameter...
import java.sql.DatabaseMetaData;
import java.util.Vector;

public class OBStoredProcedure {

public static String getErrorFromException(Exception e) {
	return e.getMessage() != null ? e.getMessage() : e.toString();
}

public static void main(String[] args) throws Exception {
	final OpenBaseProcedure procedure = (OpenBaseProcedure) Class.forName(args[0]).getDeclaredConstructor().newInstance();
	procedure.defineParamDescription();
	final Vector<String> inputs = new Vector<>();
	for (int i=1; i<args.length; ++i) inputs.addElement(args[i]);
	final int count = procedure.paramNames.size();
	if (inputs.size() != procedure.paramTypes.stream().filter(t -> t == DatabaseMetaData.procedureColumnIn).count()) {
		System.out.println("type: " + procedure.getProcedureType());
		for (int i=0; i<count; ++i) {
			final String direction = procedure.paramTypes.elementAt(i) == DatabaseMetaData.procedureColumnIn ? "in" : "out";
			System.out.println(procedure.paramNames.elementAt(i) + " (" + direction + "): " + procedure.paramDescriptions.elementAt(i));
		}
		System.exit(1);
	}
	final Vector results = procedure.executeProcedureWithParameters(inputs, null);
	for (int i=0, j=0; i<count; ++i) {
		if (procedure.paramTypes.elementAt(i) != DatabaseMetaData.procedureColumnIn) {
			System.out.println(procedure.paramNames.elementAt(i) + ": " + results.elementAt(j++));
		}
	}
	procedure.freeMemory();
}
}
