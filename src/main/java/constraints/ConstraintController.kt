/*
 * Bridges a value tracker to constraint checks. Subclasses decide which tracked values satisfy the
 * constraint and what required value to report. The base class answers one-off checks from the
 * tracker's current value and turns listener callbacks into a flow of constraint states.
 */
package constraints

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import model.WorkSpec
import state.ConstraintCallback
import state.ConstraintState
import trackers.ConstraintTracker
import work.WorkConstraints

abstract class ConstraintController<TValue>(
    private val tracker: ConstraintTracker<TValue>
) : AllPagesRefresher {

    protected abstract fun getRequiredValue(): Int

    protected abstract fun matchesConstraint(value: TValue): Boolean

    override fun meetsConstraints(workSpec: WorkSpec): Boolean {
        return hasConstraint(workSpec) && matchesConstraint(tracker.readCurrentValue())
    }

    /**
     * trySend never suspends the tracker's callback, so a state the channel cannot accept is
     * dropped. The constraints argument is not read.
     */
    override fun track(constraints: WorkConstraints): Flow<ConstraintState> {
        return callbackFlow {
            // Sends a new state every time the tracked value changes
            val listener = object : ConstraintCallback<TValue> {
                override fun onResult(value: TValue) {
                    val state =
                        if (!matchesConstraint(value)) {
                            ConstraintState.Constrained(getRequiredValue())
                        } else {
                            ConstraintState.Unconstrained
                        }
                    channel.trySend(state)
                }
            }

            tracker.addListener(listener)

            // Stops tracking when the flow is cancelled
            awaitClose { tracker.removeListener(listener) }
        }
    }
}
