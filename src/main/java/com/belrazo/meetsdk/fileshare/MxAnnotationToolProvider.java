/*
 * Internal extension of the public AnnotationToolProvider, with a wider set of annotation types
 * and a listener through which drawing code receives tool changes and element actions.
 * MxAnnotationType covers the public tool types plus internal ones such as Select, Text and
 * AudioBubble, and fromToolType converts public types into it. An implementation receives its
 * OnMxToolEventListener through init, and that listener is the target for the forwarding methods
 * declared below.
 */
package com.belrazo.meetsdk.fileshare;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.meetsdk.AnnotationToolProvider;

public interface MxAnnotationToolProvider extends AnnotationToolProvider {
    enum MxAnnotationType {
        None,
        Handwriting,
        Highlight,
        Arrow,
        Line,
        RoundRect,
        Ellipse,
        Eraser,
        LaserPointer,

        Select,
        Write,
        FilledRect,
        FilledEllipse,
        Text,
        Image,
        Signature,
        VoiceTag,
        TextTag,
        AudioBubble,
        Cut,
        UserPointer;

        /**
         * Each public value maps to the constant of the same name; any other public value becomes
         * None. It is package-private, so only code in this package converts this way.
         */
        static MxAnnotationType fromToolType(AnnotationToolType toolType) {
            MxAnnotationType type;
            switch (toolType) {
                case None:
                    type = None;
                    break;
                case Handwriting:
                    type = Handwriting;
                    break;
                case Highlight:
                    type = Highlight;
                    break;
                case Arrow:
                    type = Arrow;
                    break;
                case Line:
                    type = Line;
                    break;
                case RoundRect:
                    type = RoundRect;
                    break;
                case Eraser:
                    type = Eraser;
                    break;
                case LaserPointer:
                    type = LaserPointer;
                    break;
                case Ellipse:
                    type = Ellipse;
                    break;
                default:
                    type = None;
                    break;
            }
            return type;
        }
    }

    /**
     * Receives tool and undo/redo changes together with requests that the provider passes on, such
     * as adding an image or acting on the selected element.
     */
    interface OnMxToolEventListener {
        void onToolChanged(MxAnnotationToolProvider mxAnnotationToolProvider, MxAnnotationType annotationType);

        void onToolUndoRedoChanged(MxAnnotationToolProvider mxAnnotationToolProvider);

        void onTooImageAdded(String imagePath);

        void onSaveSignature();

        void onSaveAudioBubble(BubbleTagData bubbleTagData);

        void getLocationOnScreen(int[] paramArray);

        void onBringSelectedElementToFront();

        void onEditSelectedElement();

        void onDeleteSelectedElement();

        void onDoneSelectedElement();
    }

    /**
     * Must be called before the forwarding methods have any effect; cleanup drops the listener
     * again.
     */
    void init(OnMxToolEventListener eventListener);

    void cleanup();

    void setAnnotationType(MxAnnotationType type);

    MxAnnotationType getTool();

    int getStrokeSize();

    int getColor();

    void setUndoEnable(boolean bEnable);

    void setRedoEnable(boolean bEnable);

    void addImage(String imagePath);

    void saveSignature();

    void saveAudioBubble(BubbleTagData bubbleTagData);

    void getLocationOnScreen(int[] paramArray);

    void bringSelectedElementToFront();

    void editSelectedElement();

    void deleteSelectedElement();

    void doneSelectedElement();
}
