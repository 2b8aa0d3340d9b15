	/**
	 * Runs one MIDlet action on a new thread: mode 1 sends the argument as a message, mode 2 opens
	 * the share screen with it, and nothing happens while the MIDlet is busy.
	 */
	public final class ActionRunner implements Runnable {
		private MobilographyMIDlet midlet;
		private int mode;      // send to site - 1  OR   share with friends - 2
		private String argument;
		
		public ActionRunner(MobilographyMIDlet m, int i, String s) {
			midlet = m;
			mode = i;
			argument = s;
		}
		
		public final void start() {
			Thread t = new Thread(this);
			t.start();
		}
		
		public final void run() {
			if (!midlet.busy) {
				if (mode == 1) {
					midlet.sendMessage(argument);
				} else if (mode == 2) {
					midlet.openShareScreen(argument);
				}
			}
		}
	}
