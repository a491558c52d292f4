package cz.dalnevel.unitcheck.eclipse.test; class Placeholder {}
