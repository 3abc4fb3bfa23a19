package com.ralsalor.wlclient.challenge;

import com.ralsalor.wlclient.ChallengeContext;
import com.ralsalor.wlclient.core.ErrorResponse;
import com.ralsalor.wlclient.core.ErrorType;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles one challenge at a time. Unfinished requests that arrive while one is current wait in
 * pending until they are resumed or dropped.
 */
public abstract class ChallengeHandler<T> {
  private String name;
  protected ChallengeContext current = null;
  private List<ChallengeContext> pending = new ArrayList<ChallengeContext>();

  public String getName() {
    return this.name;
  }
  
  protected ChallengeHandler(String name) {
    this.name = name;
  }

  public abstract void handleResult (T response);

  /*
   * If we get multiple challenges, queue them up until we're done dealing with the first one.
   */
  public void handle(ChallengeContext request, T response) {
    synchronized (this) {
  	  // Only track or queue requests that are not finished yet
      if (!request.getInfo().isDone()) {
        if (current != null) {
          pending.add(request);
          // A queued request does not reach handleResult now. resubmitPending resumes it later by
          // this handler's name.
          return;
        } else {
          current = request;
        }
      }
    }

    // Runs outside the lock so other threads can queue meanwhile. A request already done still
    // gets here, but it never becomes current.
    this.handleResult(response);
  }

  /*
   * Fails the current request as canceled and releases the handler
   */
  public void cancel() {
    if (current != null && current.isActive()) {
      current.fail(new ErrorResponse(ErrorType.CHALLENGE_HANDLING_CANCELED, ErrorType.CHALLENGE_HANDLING_CANCELED.getDescription(), current.getInfo()));
    }
    this.release();
  }

  /*
   * Reset so we can accept another challenge
   */
  public void release() {
    synchronized (this) {
      this.current = null;
      // Queued requests are dropped without being resumed.
      this.clearPending();
    }
  }
  
  /**
   * Resumes every queued request under this handler's name, then empties the queue.
   */
  public synchronized void resubmitPending() {
    for (ChallengeContext request : pending) {
      request.resume(this.name);
    }
    this.clearPending();
  }

  public synchronized void clearPending() {
    pending.clear();
  }
}
