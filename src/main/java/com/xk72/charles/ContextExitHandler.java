/*
 * Exit handler that answers an exit request by calling the context's exit with status 0 and
 * returning its result.
 */
package com.xk72.charles;

final class ContextExitHandler implements ExitHandler {

  private CharlesContext context;

  ContextExitHandler(CharlesContext context) {
    this.context = context;
  }

  public final boolean confirmExit() {
    return context.exit(0, true);
  }

}
