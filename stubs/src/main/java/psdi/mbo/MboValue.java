// Stand-in for the host: one attribute value of a row, with its flags and field class.
package psdi.mbo;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class MboValue implements MboConstants {
	private final Mbo mbo;
	private final MboValueInfo info;
	Object value, previous;
	private long flags;
	boolean modified;
	MboValueListener listener;

	MboValue(Mbo mbo, MboValueInfo info) {
		this.mbo = mbo; this.info = info;
		if (info.required) flags |= REQUIRED;
	}

	// Makes the field class named in the dictionary (constructor (MboValue)); a domain without one gets a SynonymDomain.
	// A SynonymDomain field class takes the attribute's domain.
	void makeListener() throws MXException {
		try {
			// Maximo picks a domain's class by the domain's type (ALN, numeric, synonym, table and
			// others); this stub gives every attribute that has a domain but no field class a
			// SynonymDomain.
			if (info.className != null) {
				listener = (MboValueListener) Class.forName(info.className).getConstructor(MboValue.class).newInstance(this);
				if (listener instanceof SynonymDomain && info.domainId != null) ((SynonymDomain) listener).setDomainId(info.domainId);
			} else if (info.domainId != null) { SynonymDomain d = new SynonymDomain(this); d.setDomainId(info.domainId); listener = d; }
		} catch (ReflectiveOperationException | RemoteException e) {
			Throwable c = e.getCause();
			if (c instanceof MXException) throw (MXException) c;
			throw new psdi.util.MXSystemException("system", "fieldclass", new Object[] {info.className}, e);
		}
	}

	public Mbo getMbo() { return mbo; }

	public MboValueInfo getMboValueInfo() { return info; }

	public String getName() { return info.name; }

	public String getAttributeName() { return info.name; }

	public boolean isNull() { return value == null; }

	// The lookup list of the field class, or null.
	public MboSetRemote getList() throws MXException, RemoteException { return listener == null ? null : listener.getList(); }

	public boolean isModified() { return modified; }

	public String getString() { return toStr(value); }

	public double getDouble() { return value instanceof Number ? ((Number) value).doubleValue() : value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value instanceof String ? parseD((String) value) : 0; }

	public int getInt() { return (int) getDouble(); }

	public long getLong() { return (long) getDouble(); }

	public boolean getBoolean() { return value instanceof Boolean ? (Boolean) value : value instanceof Number ? getDouble() != 0 : "Y".equalsIgnoreCase(getString()) || "true".equalsIgnoreCase(getString()) || "1".equals(getString()); }

	public Date getDate() { return value instanceof Date ? (Date) value : null; }

	public MboValueData getPreviousValue() { return new MboValueData(previous); }

	public void setFlag(long f, boolean on) { flags = on ? flags | f : flags & ~f; }

	public boolean isFlagSet(long f) { return (flags & f) == f; }

	public boolean isReadOnly() { return isFlagSet(READONLY); }

	public boolean isRequired() { return isFlagSet(REQUIRED); }

	public void setValue(String v, long mod) throws MXException, RemoteException { set(v, mod); }

	public void setValue(String v) throws MXException, RemoteException { set(v, 0L); }

	public void setValue(double v, long mod) throws MXException, RemoteException { set(v, mod); }

	public void setValue(int v, long mod) throws MXException, RemoteException { set(v, mod); }

	public void setValue(long v, long mod) throws MXException, RemoteException { set(v, mod); }

	public void setValue(boolean v, long mod) throws MXException, RemoteException { set(v, mod); }

	public void setValue(Date v, long mod) throws MXException, RemoteException { set(v, mod); }

	public void setValueNull(long mod) throws MXException, RemoteException { set(null, mod); }

	public void setValueNull() throws MXException, RemoteException { set(null, 0L); }

	// An unchanged value runs nothing. Read-only check unless NOACCESSCHECK, store, field validate() unless NOVALIDATION,
	// key propagation and modify(), then field action() unless NOACTION; a failed validate() or action() restores the old value.
	void set(Object v, long mod) throws MXException, RemoteException {
		Object nv = convert(info.maxType, v);
		if (Objects.equals(nv, value)) return;
		if ((mod & NOACCESSCHECK) == 0 && (isReadOnly() || mbo.isReadOnlyRow()))
			throw new MXAccessException("access", "fieldreadonly", new Object[] {info.name});
		Object old = value, oldPrev = previous;
		previous = old;
		value = nv;
		if ((mod & NOVALIDATION) == 0 && listener != null) {
			try {
				listener.validate();
			} catch (MXException | RemoteException | RuntimeException e) {
				value = old; previous = oldPrev;
				throw e;
			}
		}
		if (!mbo.inInit) modified = true;
		mbo.changed(this);
		if ((mod & NOACTION) == 0 && listener != null) {
			try {
				listener.action();
			} catch (MXException | RemoteException | RuntimeException e) {
				// a refused (or asked) change leaves the old value, so the same change can be run again
				value = old; previous = oldPrev;
				throw e;
			}
		}
	}

	// Store without hooks (loading, checkpoint rollback).
	void load(Object v) { value = v; previous = v; }

	static final String DATE_FMT = "yyyy-MM-dd HH:mm:ss";

	static String toStr(Object v) {
		if (v == null) return "";
		// Maximo formats decimals by the attribute's scale and the user's locale; this stub always
		// strips trailing zeros and never uses an exponent, so 2.50 gives "2.5" and 1.0E7 gives
		// "10000000".
		if (v instanceof Double) return BigDecimal.valueOf((Double) v).stripTrailingZeros().toPlainString();
		if (v instanceof Boolean) return (Boolean) v ? "Y" : "N";
		// Maximo formats dates by the user's locale; this stub always writes the fixed pattern
		// yyyy-MM-dd HH:mm:ss.
		if (v instanceof Date) return new SimpleDateFormat(DATE_FMT).format((Date) v);
		return v.toString();
	}

	private static double parseD(String s) {
		try { return Double.parseDouble(s.trim().replace(",", "")); } catch (NumberFormatException e) { return 0; }
	}

	// A value in the attribute's type: String (UPPER upper case), Long, Double, Boolean or Date; "" is null.
	static Object convert(String type, Object v) throws MXException {
		if (v == null || (v instanceof String && ((String) v).isEmpty())) return null;
		if (v instanceof java.sql.Timestamp || v instanceof java.sql.Date || v instanceof java.sql.Time) v = new Date(((Date) v).getTime());
		try {
			switch (type) {
				case "INTEGER": case "SMALLINT": case "BIGINT":
					if (v instanceof Number) return ((Number) v).longValue();
					if (v instanceof Boolean) return (Boolean) v ? 1L : 0L;
					return new BigDecimal(v.toString().trim().replace(",", "")).longValue();
				case "DECIMAL": case "AMOUNT": case "FLOAT": case "DURATION":
					if (v instanceof Number) return ((Number) v).doubleValue();
					return Double.parseDouble(v.toString().trim().replace(",", ""));
				case "YORN":
					if (v instanceof Boolean) return v;
					if (v instanceof Number) return ((Number) v).doubleValue() != 0;
					String s = v.toString().trim();
					return s.equalsIgnoreCase("Y") || s.equalsIgnoreCase("YES") || s.equalsIgnoreCase("TRUE") || s.equals("1");
				case "DATE": case "DATETIME": case "TIME":
					if (v instanceof Date) return new Date(((Date) v).getTime());
					return parseDate(v.toString().trim());
				case "UPPER":
					return toStr(v).toUpperCase();
				default:
					return v instanceof String ? v : toStr(v);
			}
		} catch (NumberFormatException e) {
			throw new MXApplicationException("system", "invalidnumber", new Object[] {v});
		}
	}

	private static Date parseDate(String s) throws MXException {
		// Maximo parses dates by the user's locale; this stub accepts only these five fixed
		// patterns, tried in order and not lenient, and throws invaliddate otherwise.
		for (String f : new String[] {DATE_FMT, "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "HH:mm:ss", "HH:mm"}) {
			try {
				SimpleDateFormat df = new SimpleDateFormat(f);
				df.setLenient(false);
				return df.parse(s);
			} catch (ParseException e) { }
		}
		throw new MXApplicationException("system", "invaliddate", new Object[] {s});
	}
}
