package valdeTro.brushes;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/** The panel of a brush: its parameter. */
public class Brush_IP extends PsPanel {

	private static final long serialVersionUID = 1L;

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		removeAll();
		add(((Brush)parent).getParameter().getInfoPanel());
		validate();
	}
}
