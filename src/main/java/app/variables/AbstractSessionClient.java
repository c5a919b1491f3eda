package app.variables;

import app.crypto.mode.CipherMode;
import app.session.SessionContext;

import java.util.Hashtable;

/**
 * Base of a session client that runs a Synevel's script for the session. The script's callbacks
 * are the abstract members below. No script format is known, so execute and read cannot run
 * script code: they fail with "cannot run script", and callers report that as they report any
 * failure of a run.
 */
public abstract class AbstractSessionClient {

	public final SessionContext session;
	public final MenuHandler handler;
	public final CipherMode cipher;

	public AbstractSessionClient(SessionContext session, MenuHandler handler, CipherMode cipher) {
		super();
		this.session = session;
		this.handler = handler;
		this.cipher = cipher;
	}

	/**
	 * Runs the script code with the arguments.
	 */
	public Object execute(byte[] code, Object[] args) throws Exception {
		throw new IllegalStateException("cannot run script");
	}

	/**
	 * Runs the script code that an encoded block holds.
	 */
	public void read(byte[] encoded) throws Exception {
		throw new IllegalStateException("cannot run script");
	}

	/**
	 * The Synevel whose script this client runs.
	 */
	public app.dns.reply.Synevel getKeyInfo() {
		return this.handler.synevel;
	}

	/**
	 * Lets go of what the run held; a client that ran nothing holds nothing.
	 */
	public void releaseResources() {
	}

	public abstract int m0();
	public abstract String K0(byte value);
	public abstract Object S0(byte value);
	public abstract Object T0(byte value);
	public abstract String t0();
	public abstract Object N0();
	public abstract Short u0();
	public abstract void r(short id);
	public abstract void g(short id, String name, String first, String second, String third, String fourth, String fifth, boolean flag);
	public abstract void h(short id, String name, String first, String second, String third, boolean flag);
	public abstract void i(short id, String name, Hashtable first, Hashtable second, Hashtable third);
	public abstract void j(short id, Hashtable first, Hashtable second, Hashtable third, Hashtable fourth, Hashtable fifth, Hashtable sixth, Hashtable seventh, Hashtable eighth);
	public abstract void G4();
	public abstract void s(short id, String name);
	public abstract Object Q0();
	public abstract void E4(String name, Object value);
	public abstract void U4(String name, Object value);
	public abstract void J4(int first, int second);
	public abstract void I4(int value);
	public abstract Object M0();
	public abstract void N4();
	public abstract void O4();
	public abstract void y4();
	public abstract void V2(short id, String name, byte first, byte second);
	public abstract void W2(short id, String name, boolean flag);
	public abstract void X2(short id, String name, float value);
	public abstract void Y2(short id, String name, byte value);
	public abstract void Z2(short id, String name, String value);
	public abstract void a3(short id, String name, String value);
	public abstract void b3(short id, String name, boolean flag);
	public abstract void c3(short id, String name, boolean flag);
	public abstract void d3(short id, String name);
	public abstract void e3(short id, String name, String value);
	public abstract void f3(short id, String name, String value);
	public abstract void g3(short id, String name, byte value);
	public abstract void h3(short id, String name, byte value);
	public abstract void i3(String name);
	public abstract void j3(byte first, byte second);
	public abstract void k3(String name);
	public abstract void l3(short id, String name, String first, String second, String third);
	public abstract void m3(short id, String name, byte value);
	public abstract void n4(short id, String name, String value);
	public abstract void o3(short id, String name, byte value);
	public abstract void o4(short id, String name, String value);
	public abstract void p3(short id, String name, byte value);
	public abstract void p4(short id, String name, byte first, byte second);
	public abstract void q();
	public abstract void s3(short id, String name);
	public abstract void t();
	public abstract void t3();
	public abstract void u3(short id, String name);
	public abstract void v3(boolean flag);
	public abstract void w(short id, String name);
	public abstract void w3(boolean flag);
	public abstract void z3(short id, String name, byte value);
	public abstract void A3(short id, String name, byte value);
	public abstract void B3(short id, String name, byte value);
	public abstract void C3(short id, String name, Byte first, Byte second, Byte third, Byte fourth);
	public abstract void D3(byte first, byte second);
	public abstract void E3(byte value);
	public abstract void F3(short id, String name, byte value);
	public abstract void G3(short id, String name, byte first, byte second);
	public abstract void H3(short id, String name, String value);
	public abstract void I3(short id, String name, byte value);
	public abstract void C2(short id, String name);
	public abstract void D2(short id, String name, byte value);
	public abstract void E2(short id, String name, byte value);
	public abstract void F2(short id, String name, float value);
	public abstract void H2(short id, String name, byte value);
	public abstract void I2(short id, byte[] data);
	public abstract void J2(short id, String name, byte[] data);
	public abstract void K2(short id, String name, byte value);
	public abstract void L2(short id, String name, boolean flag);
	public abstract void M2(short id, String name, byte first, byte second, byte third, byte fourth);
	public abstract void N2(short id, byte value);
	public abstract void O2(short id, String name, byte value);
	public abstract void Q2(short id, String name, float value);
	public abstract void R2(short id, String name, float value);
	public abstract void S2(short id, String name, boolean flag);
	public abstract void T2(short id, String name, boolean flag);
	public abstract void U2(short id, String name, byte first, byte second, byte third, byte fourth);
	public abstract void D4();
	public abstract void F4(byte value);
	public abstract void H4();
	public abstract void P4();
	public abstract void R4();
	public abstract void Q1(short id);
	public abstract void R1(short id, String name);
	public abstract void q4(short id, String name, byte first, byte second);
	public abstract void r4(short id, String name, String value);
	public abstract void s4(short id, String name, String value);
	public abstract void t4(short id, String name, byte value);
	public abstract void u4(byte value, boolean flag, String first, String second, Byte extra, String third, String fourth);
	public abstract void f4(short id, String name, String value);
	public abstract void g4(int value, byte mode);
	public abstract void h4(String name, String value);
	public abstract void i4(byte value, boolean flag);
	public abstract void k4(byte value);
	public abstract void l4(byte first, byte second);
	public abstract void m4(short id, String name, byte first, byte second);
	public abstract void G2(short id, String name, String value, byte mode);
	public abstract void P2(short id, String name, byte first, byte second, byte third, byte fourth);
	public abstract void d4(short id, String name, byte first, byte second);
	public abstract void e4(short id, String name, String value);
	public abstract void c4(short id, String name, byte value);
	public abstract void Y3(byte first, byte second, byte third, byte fourth);
	public abstract void Z3(short id, String name, byte value);
	public abstract void Q3(String name, byte value);
	public abstract void R3(byte first, byte second, byte third, byte fourth);
	public abstract void S3(byte first, byte second, byte third, byte fourth);
	public abstract void T3(byte value);
	public abstract void U3(String name);
	public abstract void V3(byte first, byte second);
	public abstract void W3(String name);
	public abstract void X3(byte first, byte second, byte third, byte fourth);
	public abstract void M3(String name);
	public abstract void N3(byte first, byte second);
	public abstract void O3(String name);
	public abstract void P3(String name, String value);
	public abstract String c0(short id);
	public abstract String d0(short id, String name);
	public abstract String e0(short id);
	public abstract String f0(short id, String name);
	public abstract String V0();
	public abstract byte[] Y(short id);
	public abstract byte[] Z(short id, String name);
	public abstract byte[] a0(short id);
	public abstract byte[] b0(short id, String name);
	public abstract Object I1(String name);
	public abstract Object O0();
	public abstract void O1(long value);
	public abstract Object P0();
	public abstract Object R0();
	public abstract void R(long value);
	public abstract void S1(String name);
	public abstract void T1(long value, String name);
	public abstract void U1();
	public abstract void K(String name);
	public abstract void a4(String name);
	public abstract Hashtable W0();
	public abstract void b4(Hashtable table);
}
