/*
 * Unchecked exception whose message names a flag that could not be found.
 */
package app.flag;

public class FlagNotFoundException extends RuntimeException {

	private String name;

	public FlagNotFoundException(String name) {
		this.name = name;
	}

	@Override
	public String getMessage() {
		return "Flag " + name + " does not exist";
	}
}
