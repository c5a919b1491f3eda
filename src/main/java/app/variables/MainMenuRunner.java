/*
 * Adapts a session client for the main menu around one Synevel record. The constructor builds a
 * MenuHandler from the same session, Synevel and pin flag, and passes it with the cipher mode to
 * AbstractSessionClient. The runner keeps no state of its own beyond the final Synevel reference,
 * whose muid m0 reports on each call. The remaining overrides read none of their arguments and
 * store nothing, so calls routed to this runner neither change it nor reach the handler through
 * it.
 */
package app.variables;

import app.crypto.mode.CipherMode;
import app.dns.reply.Synevel;
import app.session.SessionContext;

import java.util.Hashtable;

/**
 * Session client for the main menu that holds one Synevel; apart from m0 and toString, every
 * override here returns null or does nothing.
 */
public class MainMenuRunner extends AbstractSessionClient {

	/**
	 * Set once in the constructor and never reassigned here; m0 reads muid through it on every
	 * call instead of keeping its own copy of the number.
	 */
	public final Synevel muel;

	public MainMenuRunner(SessionContext se, CipherMode menuProfile,
			Synevel muel, boolean pinMainMenu) {
		// The handler is built from the same session and Synevel as this runner, together with the
		// pinMainMenu flag, before the superclass stores it.
		super(se, new MenuHandler(se, muel, pinMainMenu), menuProfile);
		// Assigned only after super returns, so any call to m0 made while the superclass
		// constructor is still running would find muel null.
		this.muel = muel;
	}

	@Override
	public int m0() {
		// Nothing checks muel for null, so a runner built with a null Synevel throws
		// NullPointerException here instead of returning a number.
		return muel.muid;
	}

	@Override
	public String toString() {
		// Uses the class literal rather than getClass, so every instance, including a subclass,
		// prints the same text: MainMenuMELRunner=[class app.variables.MainMenuRunner].
		return "MainMenuMELRunner=[" + MainMenuRunner.class.toString() + "]";
	}

	@Override
	public String K0(byte value) {
		// The byte is ignored, so every key gives null; callers must handle a null string from
		// this runner.
		return null;
	}

	@Override
	public Object S0(byte value) {
		// Returns null for any byte, so no object lookup through this runner ever finds a value.
		return null;
	}

	@Override
	public Object T0(byte value) {
		return null;
	}

	@Override
	public String t0() {
		return null;
	}

	@Override
	public Object N0() {
		return null;
	}

	@Override
	public Short u0() {
		// The result is a boxed Short, so null here means no id rather than zero; a caller that
		// unboxes it directly would throw NullPointerException.
		return null;
	}

	/**
	 * The id is discarded. muel is final and is the only field, so no empty override such as this
	 * one can change what m0 or toString return.
	 */
	@Override
	public void r(short id) {
	}

	/**
	 * Takes seven strings and a flag and reads none of them, so nothing passed here is kept or
	 * forwarded to the handler.
	 */
	@Override
	public void g(short id, String name, String first, String second, String third, String fourth,
			String fifth, boolean flag) {
	}

	@Override
	public void h(short id, String name, String first, String second, String third, boolean flag) {
	}

	/**
	 * The three tables are neither read nor modified, so the caller keeps full ownership of
	 * whatever it passes.
	 */
	@Override
	public void i(short id, String name, Hashtable first, Hashtable second, Hashtable third) {
	}

	/**
	 * Ignores all eight tables; a caller expecting them to be filled in will find them unchanged
	 * on return.
	 */
	@Override
	public void j(short id, Hashtable first, Hashtable second, Hashtable third, Hashtable fourth,
			Hashtable fifth, Hashtable sixth, Hashtable seventh, Hashtable eighth) {
	}

	@Override
	public void G4() {
	}

	@Override
	public void s(short id, String name) {
	}

	@Override
	public Object Q0() {
		return null;
	}

	/**
	 * The name and value pair is dropped without being stored, so no later query on this runner
	 * can return it.
	 */
	@Override
	public void E4(String name, Object value) {
	}

	@Override
	public void U4(String name, Object value) {
	}

	@Override
	public void J4(int first, int second) {
	}

	@Override
	public void I4(int value) {
	}

	@Override
	public Object M0() {
		return null;
	}

	@Override
	public void N4() {
	}

	@Override
	public void O4() {
	}

	@Override
	public void y4() {
	}

	@Override
	public void V2(short id, String name, byte first, byte second) {
	}

	@Override
	public void W2(short id, String name, boolean flag) {
	}

	@Override
	public void X2(short id, String name, float value) {
	}

	@Override
	public void Y2(short id, String name, byte value) {
	}

	@Override
	public void Z2(short id, String name, String value) {
	}

	@Override
	public void a3(short id, String name, String value) {
	}

	@Override
	public void b3(short id, String name, boolean flag) {
	}

	@Override
	public void c3(short id, String name, boolean flag) {
	}

	@Override
	public void d3(short id, String name) {
	}

	@Override
	public void e3(short id, String name, String value) {
	}

	@Override
	public void f3(short id, String name, String value) {
	}

	@Override
	public void g3(short id, String name, byte value) {
	}

	@Override
	public void h3(short id, String name, byte value) {
	}

	@Override
	public void i3(String name) {
	}

	@Override
	public void j3(byte first, byte second) {
	}

	@Override
	public void k3(String name) {
	}

	@Override
	public void l3(short id, String name, String first, String second, String third) {
	}

	@Override
	public void m3(short id, String name, byte value) {
	}

	@Override
	public void n4(short id, String name, String value) {
	}

	@Override
	public void o3(short id, String name, byte value) {
	}

	@Override
	public void o4(short id, String name, String value) {
	}

	@Override
	public void p3(short id, String name, byte value) {
	}

	@Override
	public void p4(short id, String name, byte first, byte second) {
	}

	@Override
	public void q() {
	}

	@Override
	public void s3(short id, String name) {
	}

	@Override
	public void t() {
	}

	@Override
	public void t3() {
	}

	@Override
	public void u3(short id, String name) {
	}

	@Override
	public void v3(boolean flag) {
	}

	@Override
	public void w(short id, String name) {
	}

	@Override
	public void w3(boolean flag) {
	}

	@Override
	public void z3(short id, String name, byte value) {
	}

	@Override
	public void A3(short id, String name, byte value) {
	}

	@Override
	public void B3(short id, String name, byte value) {
	}

	@Override
	public void C3(short id, String name, Byte first, Byte second, Byte third, Byte fourth) {
	}

	@Override
	public void D3(byte first, byte second) {
	}

	@Override
	public void E3(byte value) {
	}

	@Override
	public void F3(short id, String name, byte value) {
	}

	@Override
	public void G3(short id, String name, byte first, byte second) {
	}

	@Override
	public void H3(short id, String name, String value) {
	}

	@Override
	public void I3(short id, String name, byte value) {
	}

	@Override
	public void C2(short id, String name) {
	}

	@Override
	public void D2(short id, String name, byte value) {
	}

	@Override
	public void E2(short id, String name, byte value) {
	}

	@Override
	public void F2(short id, String name, float value) {
	}

	@Override
	public void H2(short id, String name, byte value) {
	}

	/**
	 * The byte array is neither read nor retained, so the caller may reuse or change it right
	 * after the call.
	 */
	@Override
	public void I2(short id, byte[] data) {
	}

	@Override
	public void J2(short id, String name, byte[] data) {
	}

	@Override
	public void K2(short id, String name, byte value) {
	}

	@Override
	public void L2(short id, String name, boolean flag) {
	}

	@Override
	public void M2(short id, String name, byte first, byte second, byte third, byte fourth) {
	}

	@Override
	public void N2(short id, byte value) {
	}

	@Override
	public void O2(short id, String name, byte value) {
	}

	@Override
	public void Q2(short id, String name, float value) {
	}

	@Override
	public void R2(short id, String name, float value) {
	}

	@Override
	public void S2(short id, String name, boolean flag) {
	}

	@Override
	public void T2(short id, String name, boolean flag) {
	}

	@Override
	public void U2(short id, String name, byte first, byte second, byte third, byte fourth) {
	}

	@Override
	public void D4() {
	}

	@Override
	public void F4(byte value) {
	}

	@Override
	public void H4() {
	}

	@Override
	public void P4() {
	}

	@Override
	public void R4() {
	}

	@Override
	public void Q1(short id) {
	}

	@Override
	public void R1(short id, String name) {
	}

	@Override
	public void q4(short id, String name, byte first, byte second) {
	}

	@Override
	public void r4(short id, String name, String value) {
	}

	@Override
	public void s4(short id, String name, String value) {
	}

	@Override
	public void t4(short id, String name, byte value) {
	}

	/**
	 * Neither the boxed Byte nor any of the strings is dereferenced, so null in any of these
	 * arguments is accepted without error.
	 */
	@Override
	public void u4(byte value, boolean flag, String first, String second, Byte extra, String third,
			String fourth) {
	}

	@Override
	public void f4(short id, String name, String value) {
	}

	@Override
	public void g4(int value, byte mode) {
	}

	@Override
	public void h4(String name, String value) {
	}

	@Override
	public void i4(byte value, boolean flag) {
	}

	@Override
	public void k4(byte value) {
	}

	@Override
	public void l4(byte first, byte second) {
	}

	@Override
	public void m4(short id, String name, byte first, byte second) {
	}

	@Override
	public void G2(short id, String name, String value, byte mode) {
	}

	@Override
	public void P2(short id, String name, byte first, byte second, byte third, byte fourth) {
	}

	@Override
	public void d4(short id, String name, byte first, byte second) {
	}

	@Override
	public void e4(short id, String name, String value) {
	}

	@Override
	public void c4(short id, String name, byte value) {
	}

	@Override
	public void Y3(byte first, byte second, byte third, byte fourth) {
	}

	@Override
	public void Z3(short id, String name, byte value) {
	}

	@Override
	public void Q3(String name, byte value) {
	}

	@Override
	public void R3(byte first, byte second, byte third, byte fourth) {
	}

	@Override
	public void S3(byte first, byte second, byte third, byte fourth) {
	}

	@Override
	public void T3(byte value) {
	}

	@Override
	public void U3(String name) {
	}

	@Override
	public void V3(byte first, byte second) {
	}

	@Override
	public void W3(String name) {
	}

	@Override
	public void X3(byte first, byte second, byte third, byte fourth) {
	}

	@Override
	public void M3(String name) {
	}

	@Override
	public void N3(byte first, byte second) {
	}

	@Override
	public void O3(String name) {
	}

	@Override
	public void P3(String name, String value) {
	}

	/**
	 * Returns null rather than an empty string for every id, so callers that compare or measure
	 * the result must check for null first.
	 */
	@Override
	public String c0(short id) {
		return null;
	}

	@Override
	public String d0(short id, String name) {
		return null;
	}

	@Override
	public String e0(short id) {
		return null;
	}

	@Override
	public String f0(short id, String name) {
		return null;
	}

	@Override
	public String V0() {
		return null;
	}

	/**
	 * Gives null, not an empty array, for every id; code that reads the length of the result would
	 * throw NullPointerException.
	 */
	@Override
	public byte[] Y(short id) {
		return null;
	}

	@Override
	public byte[] Z(short id, String name) {
		return null;
	}

	@Override
	public byte[] a0(short id) {
		return null;
	}

	@Override
	public byte[] b0(short id, String name) {
		return null;
	}

	/**
	 * Looks nothing up and returns null, whether or not the name itself is null.
	 */
	@Override
	public Object I1(String name) {
		return null;
	}

	@Override
	public Object O0() {
		return null;
	}

	/**
	 * The long is discarded; R and T1 below also take longs and keep none of them.
	 */
	@Override
	public void O1(long value) {
	}

	@Override
	public Object P0() {
		return null;
	}

	@Override
	public Object R0() {
		return null;
	}

	@Override
	public void R(long value) {
	}

	@Override
	public void S1(String name) {
	}

	@Override
	public void T1(long value, String name) {
	}

	@Override
	public void U1() {
	}

	@Override
	public void K(String name) {
	}

	@Override
	public void a4(String name) {
	}

	/**
	 * Returns null in place of a table, so a caller must not iterate the result without a null
	 * check.
	 */
	@Override
	public Hashtable W0() {
		return null;
	}

	/**
	 * The table passed in is ignored, so W0 still returns null after any call to b4.
	 */
	@Override
	public void b4(Hashtable table) {
	}

}
