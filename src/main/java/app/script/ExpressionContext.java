package app.script;

import app.crypto.mode.CipherMode;
import app.dns.reply.Synevel;
import app.variables.VariableStore;

/**
 * The scope in which a Synevel's texts and values are resolved: the Synevel, its cipher (null when
 * its texts are plain) and the variables.
 */
public class ExpressionContext {

	public final Synevel synevel;
	public final CipherMode cipher;
	public final VariableStore variables;

	public ExpressionContext(Synevel synevel, CipherMode cipher, VariableStore variables) {
		super();
		this.synevel = synevel;
		this.cipher = cipher;
		this.variables = variables;
	}
}
