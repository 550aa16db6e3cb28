package cyteVo.wizards.Octave;

import cyteVo.wizards.Matlab.MatLabFunctionList;

/**
 * Octave runs the Matlab language, so it offers the Matlab catalogue of {name, description} rows
 * and the Matlab default whitelist.
 */
public interface OctaveFunctionList {

	static final String[][] allFunctions = MatLabFunctionList.matFunctions;

	static final String[] allowedFunctions = MatLabFunctionList.allowedFunctions;
}
