package valdeTro.retargeting;

import jv.object.PsPanel;

/**
 * Parent class of all interface panels of retargeting modules. This class is
 * just an extra layer.
 */
public abstract class RetargetingModule_IP extends PsPanel {}
