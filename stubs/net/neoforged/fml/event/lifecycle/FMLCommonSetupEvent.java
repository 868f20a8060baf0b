// Stand-in for FML's FMLCommonSetupEvent: posted on each mod bus once the registries are filled.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
