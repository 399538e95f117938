/*
 * A text control drawn as a button. Its background switches to selectedBackColor while enabled and
 * back to the last colour given to setBackColor when disabled. With setHideWhenInvalid(true), a
 * disabled button is not drawn at all.
 */
package cyvavo.engine.controls;

import java.awt.Color;

public class ButtonControl extends TextControl {
    public ButtonControl(String name) {
        super(name);
        this.controlType = ControlType.BUTTON;
        // Field initializers have already run here, so this takes origBackColor's initial white.
        this.backColor = this.origBackColor;
        this.foreColor = Color.BLACK;
        this.enabled = false;
        this.validClick = true;
        hide = false;
    }
    
    Color selectedBackColor = Color.BLUE;
    Color origBackColor = Color.WHITE;
    boolean hide;

    public void setSelectedBackColor(Color selectedBackColor) {
        this.selectedBackColor = selectedBackColor;
    }

    public Color getSelectedBackColor() {
        return this.selectedBackColor;
    }

    @Override
    public void setBackColor(Color backColor) {
        // This colour is kept separately so setEnabled(false) can restore it after the selected
        // colour has been shown.
        origBackColor = backColor;
        this.backColor = backColor;
    }

    
    public void setHideWhenInvalid(boolean hide) {
        this.hide = hide;
    }

    @Override
    public void setEnabled(boolean enable) {
        if (enable)
            this.backColor = selectedBackColor;
        else
            this.backColor = origBackColor;
        this.enabled = enable;
    }

    @Override
    public void getGraphicUpdatedControl() throws Exception {
        if (hide && !enabled)
            return;
               
        super.getGraphicUpdatedControl();
    }
   
}
