// Stand-in for the host: the database configuration tool's shared helpers (only the SQL Server reformat).
package psdi.configure;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonShell {
	private static final Pattern NEXTVAL = Pattern.compile("(?i)\\b(\\w+)seq\\.nextval\\b");

	// SQL Server has no sequences: each <table>seq.nextval becomes the next id reserved in the maxsequence row of
	// <TABLE>, whatever its id column is named (maxreserved is the highest id handed out). All else passes through.
	public static String reformatForSqlsvr(Connection con, String sql) throws SQLException {
		Matcher m = NEXTVAL.matcher(sql);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String tb = m.group(1).toUpperCase();
			try (PreparedStatement up = con.prepareStatement("update maxsequence set maxreserved = maxreserved + 1 where tbname = ?");
					PreparedStatement q = con.prepareStatement("select maxreserved from maxsequence where tbname = ?")) {
				for (PreparedStatement ps : new PreparedStatement[] {up, q}) ps.setString(1, tb);
				if (up.executeUpdate() == 0) throw new SQLException("No maxsequence row for " + tb);
				ResultSet rs = q.executeQuery();
				rs.next();
				m.appendReplacement(sb, rs.getString(1));
			}
		}
		return m.appendTail(sb).toString();
	}
}
