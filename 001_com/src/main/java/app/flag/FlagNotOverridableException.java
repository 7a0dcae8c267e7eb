/*
 * Unchecked exception whose message reports, by numeric id, a flag that cannot be overridden.
 */
package app.flag;

public class FlagNotOverridableException extends RuntimeException {

	private int flagId;

	public FlagNotOverridableException(int flagId) {
		this.flagId = flagId;
	}

	@Override
	public String getMessage() {
		return "Flag with id " + flagId + " is not overridable";
	}
}
