/*
 * Contract for containers of ScreenInfo nodes addressed by id, plus TreeWalker, a breadth-first
 * walk over nested containers. walk starts from source itself when it is a ScreenInfo passing the
 * predicate, and otherwise from the source's nodes that pass. Each dequeued node goes to
 * traversalBlock. When that node is also a NodeContainer, its children that pass the predicate are
 * appended to the queue.
 */
package ai.belmetor.library.tracking;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public interface NodeContainer {

    void addNode(ScreenInfo node);

    ScreenInfo getNode(int nodeId);

    List getNodes();

    void removeNode(int nodeId);

    final class TreeWalker {
        
        public static final TreeWalker INSTANCE = new TreeWalker();

        private TreeWalker() {

        }

        public final void walk(
                NodeContainer source,
                Function1 startingPredicate,
                Function1 traversalBlock
        ) {
            source.getClass();
            startingPredicate.getClass();
            traversalBlock.getClass();
            ScreenInfo selfAsScreen = source instanceof ScreenInfo ? (ScreenInfo) source : null;
            Collection filteredCandidates = null;
            // When source is a passing screen, its children are not seeded here; they are reached
            // later because source, being a NodeContainer, is expanded in the loop.
            if (selfAsScreen != null && ((Boolean) startingPredicate.invoke(selfAsScreen)).booleanValue()) {
                ScreenInfo screenNode = selfAsScreen;
                filteredCandidates = CollectionsKt.listOfNotNull(screenNode);
            }
            if (filteredCandidates == null) {
                Iterable candidatesFromSource = source.getNodes();
                Collection destination = new ArrayList();
                for (Object element : candidatesFromSource) {
                    if (((Boolean) startingPredicate.invoke(element)).booleanValue()) {
                        destination.add(element);
                    }
                }

                filteredCandidates = destination;
            }
            LinkedList pendingQueue = new LinkedList(filteredCandidates);

            // pop takes from the front and addAll appends, giving breadth-first order. With a
            // non-screen root holding A, which contains A1 and A2, and B, the visits run A, B, A1,
            // A2. A child failing the predicate is neither visited nor expanded, so its whole
            // subtree is skipped.
            while (!pendingQueue.isEmpty()) {
                ScreenInfo currentScreen = (ScreenInfo) pendingQueue.pop();
                traversalBlock.invoke(currentScreen);

                NodeContainer childContainer = currentScreen instanceof NodeContainer ? (NodeContainer) currentScreen : null;
                if (childContainer != null) {
                    Iterable childNodes = childContainer.getNodes();
                    if (childNodes != null) {
                        Collection retainedNodes = new ArrayList();
                        for (Object child : childNodes) {
                            if (((Boolean) startingPredicate.invoke(child)).booleanValue()) {
                                retainedNodes.add(child);
                            }
                        }
                        pendingQueue.addAll((Collection) retainedNodes);
                    }
                }
            }
        }
    }
}
