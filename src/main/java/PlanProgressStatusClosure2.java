/**
 * Runnable that calls postOutputHandling on the status that owns a load thread, reaching it
 * through that thread's ppsOwn field.
 */
class PlanProgressStatusClosure2 implements Runnable {
   private final PlanProgressStatus.LoadThread loadThread;

   PlanProgressStatusClosure2(PlanProgressStatus.LoadThread loadThread) {
      this.loadThread = loadThread;
   } /* PlanProgressStatusClosure2 */

   public void run() {
      this.loadThread.ppsOwn.postOutputHandling();
   } /* run */
} /* PlanProgressStatusClosure2 */
