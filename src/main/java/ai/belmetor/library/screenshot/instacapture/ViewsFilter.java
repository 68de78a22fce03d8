package ai.belmetor.library.screenshot.instacapture;

import ai.belmetor.library.interactionstracking.IBGUINode;

/** Tells which nodes of the screen get masked in screenshots. */
public interface ViewsFilter {
    boolean shouldMask(IBGUINode node);

    final class Factory {
        private Factory() {
        }

        /** 3 masks labels, 4 input fields, 5 media and 6 web views; other ids have no filter. */
        public static ViewsFilter create(int id) {
            switch (id) {
                case 3: return ofType(IBGUINode.Type.LABEL);
                case 4: return ofType(IBGUINode.Type.INPUT_FIELD);
                case 5: return ofType(IBGUINode.Type.MEDIA);
                case 6: return ofType(IBGUINode.Type.WEB_VIEW);
            }
            return null;
        }

        private static ViewsFilter ofType(int type) {
            return node -> node.getType() == type;
        }
    }
}
