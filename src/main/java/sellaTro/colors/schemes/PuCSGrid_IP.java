/*
 * Settings panel for a grid scheme; once setParent runs, it shows that scheme's vertical line,
 * horizontal line and brightness controls together.
 */
package sellaTro.colors.schemes;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PuCSGrid_IP extends PsPanel{
	private PuCSGrid m_grid;
	
	public PuCSGrid_IP(){
		if (this.getClass()==PuCSGrid_IP.class){
			this.init(); //subclasses initialize themselves
		}
	}
	public void init(){
		super.init();
	}
	public void setParent(PsUpdateIf grid) {
		super.setParent(grid);
		// The parent must be a PuCSGrid, cast before createPanel reads its fields.
		m_grid = (PuCSGrid)grid;
		createPanel();
	}
	private void createPanel() {
		PsPanel panel = new PsPanel();	
		panel.add(m_grid.m_novl.getInfoPanel());
		panel.add(m_grid.m_nohl.getInfoPanel());
		panel.add(m_grid.m_brightness.getInfoPanel());
		add(panel);
	}
}
